package lib.shared.core.data.model

import app.content.model.MediaItem

/**
 * A channel the user subscribes to; its media loads on the channel's own screen.
 */
class Channel(id: String = "", title: String = "", cellThumbnail: String = "") :
    MediaItem(id = id, title = title, cellThumbnail = cellThumbnail)
