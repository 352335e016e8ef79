package app.content.db.dao

import android.database.Cursor
import android.database.sqlite.SQLiteOpenHelper
import app.content.db.entity.ContentEntity

class ContentDao(private val helper: SQLiteOpenHelper) {
    fun findByKey(key: String): Query<ContentEntity?> = find("key = ?", key)

    fun findById(id: Long): Query<ContentEntity?> = find("timestamp = ?", id.toString())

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
