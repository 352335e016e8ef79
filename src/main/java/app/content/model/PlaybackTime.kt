package app.content.model

/**
 * How an item plays: its stream URL and codec, duration in seconds (streamDuration) and in
 * milliseconds (streamLengthMills), the token an authorised stream carries, its captions and
 * download files, whether it needs a subscription, and where playback starts (ms). Stored as
 * JSON with the item.
 */
class PlaybackTime(
    var url: String = "",
    var videoCodec: String = "",
    var isLive: Boolean = false,
    var streamDuration: Long = 0,
    var streamLengthMills: Long = 0,
    var token: String = "",
    var captionsUrl: String = "",
    var downloadUrl: String = "",
    var requiresSubscription: Boolean = false,
    var startPosition: Long = 0
) {
    /** The file to download: downloadUrl, else the stream itself when it is an mp4 file; a live stream has none. */
    fun downloadUrl(): String = downloadUrl.ifEmpty { if (videoCodec == "mp4" && !isLive) url else "" }
}
