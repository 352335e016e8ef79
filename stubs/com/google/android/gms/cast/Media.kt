/*
 * Stand-in for the Cast SDK's media model (com.google.android.gms.cast): what the app sends to a
 * receiver (MediaInfo with its MediaMetadata, ad breaks and clips, MediaLoadOptions) and the
 * status it reads back (MediaStatus, AdBreakStatus).
 */
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaMetadata {
    private val strings = mutableMapOf<String, String?>()
    val images = mutableListOf<WebImage>()

    /**
     * Keeps any key with any value, unlike the Cast SDK, whose putString and getString throw
     * IllegalArgumentException for a known key of a non-string type.
     */
    fun putString(key: String, value: String?) { strings[key] = value }
    fun getString(key: String): String? = strings[key]
    fun addImage(image: WebImage) { images.add(image) }

    companion object {
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}

class AdBreakClipInfo(val id: String, val contentUrl: String?, val durationInMs: Long)

class AdBreakInfo(val id: String, val playbackPositionInMs: Long, val breakClipIds: List<String>)

class MediaInfo private constructor(val contentId: String?, val streamType: Int, val contentType: String?,
                                    val metadata: MediaMetadata?, val streamDuration: Long,
                                    val adBreakClips: List<AdBreakClipInfo>?, val adBreaks: List<AdBreakInfo>?) {
    class Builder(private val contentId: String?) {
        private var streamType = STREAM_TYPE_NONE
        private var contentType: String? = null
        private var metadata: MediaMetadata? = null
        private var duration = 0L
        private var clips: List<AdBreakClipInfo>? = null
        private var breaks: List<AdBreakInfo>? = null

        fun setStreamType(type: Int) = apply { streamType = type }
        fun setContentType(type: String?) = apply { contentType = type }
        fun setMetadata(data: MediaMetadata) = apply { metadata = data }
        fun setStreamDuration(millis: Long) = apply { duration = millis }
        fun setAdBreakClips(list: List<AdBreakClipInfo>?) = apply { clips = list }
        fun setAdBreaks(list: List<AdBreakInfo>?) = apply { breaks = list }
        fun build() = MediaInfo(contentId, streamType, contentType, metadata, duration, clips, breaks)
    }

    companion object {
        const val STREAM_TYPE_NONE = 0
        const val STREAM_TYPE_BUFFERED = 1
        const val STREAM_TYPE_LIVE = 2
    }
}

class MediaLoadOptions private constructor(val autoplay: Boolean, val playPosition: Long) {
    class Builder {
        private var autoplay = true
        private var position = 0L
        fun setAutoplay(play: Boolean) = apply { autoplay = play }
        fun setPlayPosition(millis: Long) = apply { position = millis }
        fun build() = MediaLoadOptions(autoplay, position)
    }
}

class AdBreakStatus(val currentBreakTimeInMs: Long)

class MediaStatus(val playerState: Int, val idleReason: Int = IDLE_REASON_NONE, val adBreakStatus: AdBreakStatus? = null) {
    val isPlayingAd: Boolean get() = adBreakStatus != null

    companion object {
        const val PLAYER_STATE_IDLE = 1
        const val PLAYER_STATE_PLAYING = 2
        const val PLAYER_STATE_PAUSED = 3
        const val IDLE_REASON_NONE = 0
        const val IDLE_REASON_FINISHED = 1
        const val IDLE_REASON_CANCELED = 2
        const val IDLE_REASON_INTERRUPTED = 3
        const val IDLE_REASON_ERROR = 4
    }
}
