/*
 * Opens the media database and creates its two tables on first open. Each AppDatabase owns one DAO
 * per table, each built on the database itself as its SQLite helper.
 */
package app.content.db.provider

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.content.db.dao.ContentDao
import app.content.db.dao.MediaItemDao

/**
 * The app's one database of stored (downloaded) media items and the categories they belong to.
 */
class AppDatabase(val context: Context) : SQLiteOpenHelper(context, NAME, null, 1) {
    private val mediaItems = MediaItemDao(this)
    private val contents = ContentDao(this)

    fun mediaItemDao(): MediaItemDao = mediaItems

    fun contentDao(): ContentDao = contents

    override fun onCreate(db: SQLiteDatabase) {
        // As INTEGER PRIMARY KEY, timestamp aliases SQLite's rowid and is numbered on insert.
        // Because key is UNIQUE, ContentDao's ignoring insert skips duplicates.
        db.execSQL("CREATE TABLE content (timestamp INTEGER PRIMARY KEY, key TEXT UNIQUE NOT NULL, name TEXT NOT NULL, title TEXT NOT NULL)")
        // The columns come from MediaItemDao, so the schema and the DAO are defined in one place.
        db.execSQL("CREATE TABLE media_item (${MediaItemDao.COLUMNS.joinToString()})")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        const val NAME = "media_items.db"
    }
}

object DatabaseProvider {
    @Volatile
    private var database: AppDatabase? = null

    /** One database per application: a new application (as each test has) opens its own. */
    fun getDatabase(context: Context): AppDatabase = synchronized(this) {
        val app = context.applicationContext
        // A cached database opened for another application object is replaced rather than reused.
        // The lock keeps two callers from opening two databases at once.
        database?.takeIf { it.context === app } ?: AppDatabase(app).also { database = it }
    }
}
