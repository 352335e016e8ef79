/*
 * Extends BaseMediaItem with row data; the type string picks series or custom handling. There are
 * two ways to prepare a category: toLoad returns a fresh copy that starts empty unless live, while
 * withContent writes a stored row's fields into this same instance. contentId defaults to the name
 * given at construction, e.g. Category(name = "news") has contentId "news".
 */
package app.content.model

import app.content.db.entity.ContentEntity

/**
 * A row of media: the catalogue's categories, and the groups that stored items are loaded into.
 */
class Category(
    id: String = "",
    title: String = "",
    description: String = "",
    type: String = "",
    var name: String = "",
    var slug: String = "",
    var imageUrl: String = "",
    var items: List<BaseMediaItem> = emptyList(),
    var subtitle: String = "",
    var isFeatured: Boolean = false,
    var isLive: Boolean = false,
    var parentId: Long? = null,
    var contentId: String = name,
    var timestamp: String = "",
    var selectedContent: MediaItem? = null
) : BaseMediaItem(id = id, title = title, description = description, type = type) {

    /**
     * Exact, case-sensitive match, so "Series" does not count.
     */
    fun isSeries(): Boolean = type == "series"

    fun isCustom(): Boolean = type == "custom"

    /**
     * This category to load its items into: a copy without the items loaded before, as a load
     * appends them; the live category keeps its own.
     */
    fun toLoad(): Category = Category(id, title, description, type, name, slug, imageUrl, if (isLive) items else emptyList(),
        subtitle, isFeatured, isLive, parentId, contentId, timestamp, selectedContent)

    /** This category as stored in the content table. */
    fun withContent(content: ContentEntity): Category {
        // Changes and returns this instance, not a copy; the timestamp is stored as its string
        // form.
        contentId = content.key
        name = content.name
        title = content.title
        timestamp = content.timestamp.toString()
        return this
    }
}
