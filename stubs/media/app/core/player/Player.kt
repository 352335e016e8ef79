/*
 * Stand-in for the video player (device and renderer): it decodes and draws nothing. Loading an
 * item opens its stream URL (an error is reported when the stream does not answer), then the
 * player reports buffering, start, a position tick every second while playing, pauses, seeks and
 * stops, and the end of the item once the known duration is reached. A seek after a failed load
 * opens the stream again. While the ad delegate says an
 * ad plays, content time stands still.
 */
package media.app.core.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.content.model.MediaItem
import okhttp3.OkHttpClient
import okhttp3.Request
import q.a.d.r.p.playback.PlaybackListener

class Player private constructor(val context: Context?) {
    /** Lets the ad engine hold content time while an ad plays. */
    interface AdDelegate {
        fun isPlayingAd(): Boolean
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: PlaybackListener? = null
    private var adDelegate: AdDelegate? = null
    private var position = 0L
    private var playing = false
    private var released = false
    private var failed = false
    var duration: Long = 0L
        private set
    var content: MediaItem? = null
        private set
    var closedCaptionsEnabled = false
        private set

    private val tick = object : Runnable {
        override fun run() {
            if (!playing || released) return
            if (adDelegate?.isPlayingAd() != true) {
                position += TICK_MS
                if (duration in 1..position) {
                    position = duration
                    playing = false
                    listener?.onPlayRequested()
                    return
                }
                listener?.onPosition(position)
            }
            handler.postDelayed(this, TICK_MS)
        }
    }

    fun setListener(listener: PlaybackListener?) {
        this.listener = listener
    }

    fun setAdDelegate(delegate: AdDelegate?) {
        adDelegate = delegate
    }

    /** The stand-in is its own engine: its duration is what the presenter reads. */
    fun exoPlayer(): Player = this

    fun getPosition(): Long = position

    fun isPlaying(): Boolean = playing

    fun load(item: MediaItem, startPosition: Long, playWhenReady: Boolean) {
        content = item
        position = startPosition
        duration = item.videoInfo.streamLengthMills.takeIf { it > 0 } ?: (item.videoInfo.streamDuration * 1000L)
        playing = false
        failed = false
        handler.removeCallbacks(tick)
        val url = item.videoInfo.url
        Thread {
            val error = try {
                CLIENT.newCall(Request.Builder().url(url).build()).execute().use {
                    if (it.isSuccessful) null else "Stream answered HTTP ${it.code()}"
                }
            } catch (e: Exception) {
                e.message ?: "Stream unavailable"
            }
            handler.post {
                if (released || content !== item) return@post
                if (error != null) {
                    failed = true
                    listener?.onError(error)
                } else {
                    listener?.onBuffered(position)
                    if (playWhenReady) start()
                }
            }
        }.start()
    }

    private fun start() {
        playing = true
        listener?.onPlayStarted(position)
        handler.postDelayed(tick, TICK_MS)
    }

    fun play() {
        if (!playing && !released && content != null) start()
    }

    fun resume() = play()

    fun pause() {
        if (!playing) return
        playing = false
        handler.removeCallbacks(tick)
        listener?.onPaused(position)
    }

    /** Seeks to a position given in seconds. */
    fun seekTo(seconds: Long) {
        val target = seconds * 1000L
        listener?.onSeekRequested(target)
        position = target
        if (failed) content?.let { load(it, target, true) }
    }

    fun setClosedCaptionsEnabled(enabled: Boolean) {
        closedCaptionsEnabled = enabled
    }

    fun release() {
        if (released) return
        handler.removeCallbacks(tick)
        val wasStarted = content != null
        playing = false
        released = true
        if (wasStarted) listener?.onStopped(position)
    }

    companion object {
        private const val TICK_MS = 1000L
        private val CLIENT = OkHttpClient()

        /** The ad player is the app's; this stand-in renders no ads itself, so it keeps none. */
        fun create(context: Context?, adPlayer: Any?): Player = Player(context)
    }
}
