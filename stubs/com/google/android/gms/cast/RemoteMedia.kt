/*
 * Stand-ins for the Cast media descriptions the player screen hands the cast device: what to play
 * (MediaInfo with its metadata), how to start (MediaLoadOptions) and what the device reports back
 * (MediaStatus, AdBreakStatus). Plain values.
 */
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaMetadata {
    val strings = mutableMapOf<String, String?>()
    val images = mutableListOf<WebImage>()

    fun putString(key: String, value: String?) { strings[key] = value }
    fun addImage(image: WebImage) { images.add(image) }

    companion object {
        const val KEY_TITLE = "title"
        const val KEY_SUBTITLE = "subtitle"
    }
}

class MediaInfo private constructor(
    val contentId: String?, val streamType: Int, val contentType: String?, val metadata: MediaMetadata?,
    val streamDuration: Long, val adBreakClips: List<Any>?, val adBreaks: List<Any>?
) {
    class Builder(private val contentId: String?) {
        private var streamType = STREAM_TYPE_BUFFERED
        private var contentType: String? = null
        private var metadata: MediaMetadata? = null
        private var duration = 0L
        private var clips: List<Any>? = null
        private var breaks: List<Any>? = null

        fun setStreamType(type: Int) = apply { streamType = type }
        fun setContentType(type: String?) = apply { contentType = type }
        fun setMetadata(data: MediaMetadata) = apply { metadata = data }
        fun setStreamDuration(ms: Long) = apply { duration = ms }
        fun setAdBreakClips(list: List<Any>?) = apply { clips = list }
        fun setAdBreaks(list: List<Any>?) = apply { breaks = list }
        fun build() = MediaInfo(contentId, streamType, contentType, metadata, duration, clips, breaks)
    }

    companion object {
        const val STREAM_TYPE_BUFFERED = 1
    }
}

class MediaLoadOptions private constructor(val autoplay: Boolean, val playPosition: Long) {
    class Builder {
        private var autoplay = true
        private var position = 0L
        fun setAutoplay(play: Boolean) = apply { autoplay = play }
        fun setPlayPosition(ms: Long) = apply { position = ms }
        fun build() = MediaLoadOptions(autoplay, position)
    }
}

class AdBreakStatus(val currentBreakTimeInMs: Long)

class MediaStatus(
    val playerState: Int,
    val idleReason: Int = IDLE_REASON_NONE,
    val isPlayingAd: Boolean = false,
    val adBreakStatus: AdBreakStatus? = null
) {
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
