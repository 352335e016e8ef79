package tv.floatleft.flicore.data.domain

import app.content.model.BaseMediaItem

/**
 * A selectable entry that is not itself playable media, such as a TV provider: its name, logo and
 * the info text shown when its icon is tapped.
 */
open class ContentItem(id: String, val name: String, val logo: String?, val info: String? = null) :
        BaseMediaItem(id = id, title = name)
