/*
 * Stores and looks up categories in the content table. Lookups return a Query that touches the
 * database only when executed, and they yield the first matching row or null.
 */
package app.content.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.content.db.entity.ContentEntity
import app.content.model.Category

class ContentDao(private val helper: SQLiteOpenHelper) {
    fun findByKey(key: String): Query<ContentEntity?> = find("key = ?", key)

    /**
     * The id here is the timestamp column, not the category's contentId.
     */
    fun findById(id: Long): Query<ContentEntity?> = find("timestamp = ?", id.toString())

    /** Stores [category] under its contentId unless that key is stored already; SQLite numbers the row. */
    fun insert(category: Category) {
        // Rows need a key, so a category without a contentId is skipped.
        if (category.contentId.isEmpty()) return
        val values = ContentValues().apply { put("key", category.contentId); put("name", category.name); put("title", category.title) }
        // When the key is already stored, nothing changes, so a renamed category keeps its old
        // name and title.
        helper.writableDatabase.insertWithOnConflict("content", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    private fun find(where: String, arg: String) = Query {
        helper.readableDatabase.query("content", null, where, arrayOf(arg), null, null, null).use { c ->
            if (c.moveToFirst()) read(c) else null
        }
    }

    private fun read(c: Cursor) = ContentEntity(
        c.getLong(c.getColumnIndexOrThrow("timestamp")),
        c.getString(c.getColumnIndexOrThrow("key")),
        c.getString(c.getColumnIndexOrThrow("name")),
        c.getString(c.getColumnIndexOrThrow("title"))
    )
}
