package app.content.model

/**
 * A programme guide: its channels, and the index of the one on now.
 */
class Guide(
    var channels: List<MediaItem> = emptyList(),
    var startIndex: Int = 0
) : BaseMediaItem(type = "guide")
