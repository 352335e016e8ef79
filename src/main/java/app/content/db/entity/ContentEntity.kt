package app.content.db.entity

/**
 * A stored category: key is the category's contentId, timestamp identifies the row.
 */
data class ContentEntity(
    val timestamp: Long,
    val key: String,
    val name: String,
    val title: String
)
