/*
 * Reads and writes the media_item table behind downloaded items, one row per cache key.
 * insertOrUpdate writes every column except progress, updateProgress touches only progress, and
 * read turns a row back into a MediaItemEntity. COLUMNS is the schema AppDatabase creates, so a
 * new column must be added there, in insertOrUpdate and in read.
 */
package app.content.db.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.content.db.entity.MediaItemEntity

class MediaItemDao(private val helper: SQLiteOpenHelper) {

    /** Writes the row under key, replacing the one stored there before. */
    fun insertOrUpdate(
        key: String, categoryId: Long?, index: Int, id: String, title: String, description: String,
        formattedDetails: String, date: Long?, contentCreator: String, cellThumbnail: String,
        featuredCellThumbnail: String, springboardPoster: String, springboardBackground: String,
        isSponsored: Boolean, brand: String, extraInfo: String?, additionalDetails: String, isPromoted: Boolean?,
        isEnabled: Boolean, isDownloadable: Boolean, advisoryJson: String?, thirdPartyJson: String?,
        subtitle: String, videoInfoJson: String?, rating: String, duration: Int, director: String,
        castJson: String?, sequenceNumber: Int?, captionsUrl: String, isPremium: Boolean, isWatched: Boolean,
        program: String, isFavorite: Boolean, isCompleted: Boolean, deepLinkId: String,
        isAvailable: Boolean, streamId: String
    ) {
        val values = ContentValues()
        // Pairs of column and value. The index parameter is stored in the column idx, the same
        // name read uses.
        listOf(
            "key" to key, "categoryId" to categoryId, "idx" to index, "id" to id, "title" to title,
            "description" to description, "formattedDetails" to formattedDetails, "date" to date,
            "contentCreator" to contentCreator, "cellThumbnail" to cellThumbnail,
            "featuredCellThumbnail" to featuredCellThumbnail, "springboardPoster" to springboardPoster,
            "springboardBackground" to springboardBackground, "isSponsored" to isSponsored, "brand" to brand,
            "extraInfo" to extraInfo, "additionalDetails" to additionalDetails, "isPromoted" to isPromoted,
            "isEnabled" to isEnabled, "isDownloadable" to isDownloadable, "advisoryJson" to advisoryJson,
            "thirdPartyJson" to thirdPartyJson, "subtitle" to subtitle, "videoInfoJson" to videoInfoJson,
            "rating" to rating, "duration" to duration, "director" to director, "castJson" to castJson,
            "sequenceNumber" to sequenceNumber, "captionsUrl" to captionsUrl, "isPremium" to isPremium,
            "isWatched" to isWatched, "program" to program, "isFavorite" to isFavorite,
            "isCompleted" to isCompleted, "deepLinkId" to deepLinkId, "isAvailable" to isAvailable,
            "streamId" to streamId
        ).forEach { (column, value) ->
            when (value) {
                // The branches cover every type the parameters can have. Null is written as SQL
                // NULL, and Booleans are stored as 1 or 0.
                null -> values.putNull(column)
                is String -> values.put(column, value)
                is Boolean -> values.put(column, value)
                is Int -> values.put(column, value)
                is Long -> values.put(column, value)
            }
        }
        // Replace deletes the old row and inserts a new one. Progress is not written here, so it
        // returns to its default of 0. Re-saving an item mid-download therefore resets its stored
        // progress until the next update arrives.
        helper.writableDatabase.insertWithOnConflict("media_item", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /** Records a download's progress (percent) for the item stored under key. */
    fun updateProgress(key: String, progress: Int) {
        // With no row under the key, nothing is written. The value is stored as an integer
        // percentage.
        helper.writableDatabase.update("media_item", ContentValues().apply { put("progress", progress) }, "key = ?", arrayOf(key))
    }

    /** Forgets the item stored under key (a deleted download). */
    fun deleteByKey(key: String) {
        // Removing a key that is not stored changes nothing.
        helper.writableDatabase.delete("media_item", "key = ?", arrayOf(key))
    }

    /**
     * Despite the name, the lookup is by key (the cache key), not by the id column. The Query runs
     * only when executed.
     */
    fun findById(key: String): Query<MediaItemEntity?> = Query {
        helper.readableDatabase.query("media_item", null, "key = ?", arrayOf(key), null, null, null).use { c ->
            if (c.moveToFirst()) read(c) else null
        }
    }

    private fun read(c: Cursor): MediaItemEntity {
        // These helpers map SQL NULL to null, so a nullable number stays null instead of reading
        // as 0.
        fun text(name: String) = c.getColumnIndexOrThrow(name).let { if (c.isNull(it)) null else c.getString(it) }
        fun long(name: String) = c.getColumnIndexOrThrow(name).let { if (c.isNull(it)) null else c.getLong(it) }
        // Any nonzero value is true, 0 is false, and NULL stays null. For example, a stored 1
        // gives true, and a NULL isPromoted stays null.
        fun flag(name: String) = long(name)?.let { it != 0L }
        // Every column the entity holds as non-null is asserted with !!, so a NULL in one of them
        // makes read throw. Progress cannot be NULL, since its column is NOT NULL with a default
        // of 0.
        return MediaItemEntity(
            key = text("key")!!, categoryId = long("categoryId"), index = long("idx")!!.toInt(), id = text("id")!!,
            title = text("title")!!, description = text("description")!!,
            formattedDetails = text("formattedDetails")!!, date = long("date"),
            contentCreator = text("contentCreator")!!, cellThumbnail = text("cellThumbnail")!!,
            featuredCellThumbnail = text("featuredCellThumbnail")!!, springboardPoster = text("springboardPoster")!!,
            springboardBackground = text("springboardBackground")!!, isSponsored = flag("isSponsored")!!,
            brand = text("brand")!!, extraInfo = text("extraInfo"), additionalDetails = text("additionalDetails")!!,
            isPromoted = flag("isPromoted"), isEnabled = flag("isEnabled")!!, isDownloadable = flag("isDownloadable")!!,
            advisoryJson = text("advisoryJson"), thirdPartyJson = text("thirdPartyJson"), subtitle = text("subtitle")!!,
            videoInfoJson = text("videoInfoJson"), rating = text("rating")!!, duration = long("duration")!!.toInt(),
            director = text("director")!!, castJson = text("castJson"), sequenceNumber = long("sequenceNumber")?.toInt(),
            captionsUrl = text("captionsUrl")!!, isPremium = flag("isPremium")!!, isWatched = flag("isWatched")!!,
            program = text("program")!!, isFavorite = flag("isFavorite")!!, isCompleted = flag("isCompleted")!!,
            deepLinkId = text("deepLinkId")!!, isAvailable = flag("isAvailable")!!, streamId = text("streamId")!!,
            progress = long("progress")!!.toInt()
        )
    }

    companion object {
        /**
         * Joined with commas into the CREATE TABLE statement. key is the primary key that the
         * replace in insertOrUpdate and every lookup depend on.
         */
        val COLUMNS = listOf(
            "key TEXT PRIMARY KEY", "categoryId INTEGER", "idx INTEGER", "id TEXT", "title TEXT", "description TEXT",
            "formattedDetails TEXT", "date INTEGER", "contentCreator TEXT", "cellThumbnail TEXT",
            "featuredCellThumbnail TEXT", "springboardPoster TEXT", "springboardBackground TEXT",
            "isSponsored INTEGER", "brand TEXT", "extraInfo TEXT", "additionalDetails TEXT", "isPromoted INTEGER",
            "isEnabled INTEGER", "isDownloadable INTEGER", "advisoryJson TEXT", "thirdPartyJson TEXT",
            "subtitle TEXT", "videoInfoJson TEXT", "rating TEXT", "duration INTEGER", "director TEXT",
            "castJson TEXT", "sequenceNumber INTEGER", "captionsUrl TEXT", "isPremium INTEGER", "isWatched INTEGER",
            "program TEXT", "isFavorite INTEGER", "isCompleted INTEGER", "deepLinkId TEXT", "isAvailable INTEGER",
            "streamId TEXT", "progress INTEGER NOT NULL DEFAULT 0"
        )
    }
}
