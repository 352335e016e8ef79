package app.content.model

/**
 * How an item plays: its stream URL and codec, duration in seconds and milliseconds, and the
 * token an authorised stream carries. Stored as JSON with the item.
 */
class PlaybackTime(
    var url: String = "",
    var videoCodec: String = "",
    var isLive: Boolean = false,
    var streamDuration: Long = 0,
    var streamLengthMills: Long = 0,
    var token: String = ""
)
