/*
 * A FrameLayout that inflates video_view and implements PlayerOverlayView by switching its child
 * views' visibility and text. bindPlayer must come first: it stores the Player and item that
 * play/pause and setStartIndex use. The caller reports playback events (start, ad breaks, errors),
 * each rewriting the one status line; user actions either drive the player directly (play/pause)
 * or go to listener (retry, captions).
 */
package video.playback

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.content.model.CuePoint
import app.content.model.Guide
import app.content.model.MediaItem
import f.f.a.b.f1
import media.app.core.player.Player
import q.a.d.r.p.overlay.PlayerOverlayView
import q.a.d.r.p.playback.PlaybackListener
import tv.floatleft.flicore.R

/**
 * The player screen: the picture area with title and state, the controls (play/pause, captions,
 * ad markers), the ad view while an ad plays, the error panel with retry, and the end card.
 * Retry and the captions switch go to the listener (the player screen's presenter).
 */
class VideoView(context: Context) : FrameLayout(context), PlayerOverlayView {
    var listener: PlaybackListener? = null
    /**
     * Null until bindPlayer; onPlayPauseKey does nothing before then.
     */
    private var player: Player? = null
    private var content: MediaItem? = null

    override var closedCaptionsEnabled: Boolean = false
        private set

    init {
        View.inflate(context, R.layout.video_view, this)
        findViewById<Button>(R.id.video_play_pause).setOnClickListener { onPlayPauseKey() }
        // Asks for the opposite state but changes nothing here; the label changes only when
        // setClosedCaptionsEnabled is called back.
        findViewById<Button>(R.id.video_captions).setOnClickListener { listener?.updateCaptionsState(!closedCaptionsEnabled) }
        findViewById<Button>(R.id.video_retry).setOnClickListener {
            // Hidden before the retry so a second failure shows the panel again through showError.
            findViewById<View>(R.id.video_error).visibility = View.GONE
            listener?.onNetworkErrorRetry()
        }
    }

    private fun status(text: String) {
        findViewById<TextView>(R.id.video_status).text = text
    }

    fun bindPlayer(player: Player?, content: MediaItem) {
        this.player = player
        this.content = content
        findViewById<TextView>(R.id.video_title).text = content.title
        // Also clears an error panel left by the previous item when bindPlayer is called again.
        findViewById<View>(R.id.video_error).visibility = View.GONE
        status(resources.getString(R.string.video_loading))
    }

    fun onPlaybackStarted() {
        status(resources.getString(R.string.video_playing))
        hideLoading()
    }

    fun onPlayPauseKey() {
        val player = player ?: return
        // Which way it toggles comes from player.isPlaying(), not from the status text.
        if (player.isPlaying()) {
            player.pause()
            status(resources.getString(R.string.video_paused))
        } else {
            player.play()
            status(resources.getString(R.string.video_playing))
        }
        showControls()
    }

    fun onNavigationKey() = showControls()

    fun showControls() = showPlayerControls()

    fun hideControls() = hidePlayerControls(false)

    /** The cue points' start times, shown along the controls. */
    fun setAdMarkers(content: MediaItem) {
        // Cue points at 30 and 120 give "|30s |120s"; no cue points give empty text.
        findViewById<TextView>(R.id.video_ad_markers).text =
            content.cuePoints.joinToString(" ") { "|${it.time}s" }
    }

    fun onAdBreakStarted() {
        hideControls()
        status(resources.getString(R.string.video_ad_break))
    }

    fun onAdBreakEnded() = status(resources.getString(R.string.video_playing))

    fun showCuePoint(cuePoint: CuePoint?) {
        // Replaces the whole marker list with this cue's text; a null cue leaves the text as it
        // is, and only setAdMarkers brings the list back.
        cuePoint?.let { findViewById<TextView>(R.id.video_ad_markers).text = resources.getString(R.string.video_ad_at, it.time) }
    }

    fun showPlaybackError() = showError(R.string.video_playback_error)

    fun showRetryableNetworkError() = showError(R.string.video_network_error)

    private fun showError(message: Int) {
        // The spinner goes first so the error panel is not shown under it; message is a string
        // resource id.
        hideLoading()
        findViewById<TextView>(R.id.video_error_text).setText(message)
        findViewById<View>(R.id.video_error).visibility = View.VISIBLE
    }

    override fun showLoading() {
        findViewById<View>(R.id.video_loading).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<View>(R.id.video_loading).visibility = View.GONE
    }

    override fun showGuide(video: Guide) {
        // Empty when startIndex is outside the channel list.
        findViewById<TextView>(R.id.video_title).text = video.channels.getOrNull(video.startIndex)?.title ?: ""
    }

    override fun showPlayerControls() {
        findViewById<View>(R.id.video_controls).visibility = View.VISIBLE
    }

    override fun hidePlayerControls(animate: Boolean) {
        findViewById<View>(R.id.video_controls).visibility = View.GONE
    }

    override fun showEndCard() {
        findViewById<View>(R.id.video_end_card).visibility = View.VISIBLE
    }

    override fun hideEndCard() {
        findViewById<View>(R.id.video_end_card).visibility = View.GONE
    }

    override fun setStartIndex(position: Int) {
        // position indexes the bound item's category items; before bindPlayer, or when out of
        // range, the title stays as it is.
        content?.category?.items?.getOrNull(position)?.let { findViewById<TextView>(R.id.video_title).text = it.title }
    }

    /** The stand-in player has one video, audio and caption track each: nothing to choose. */
    override fun showTrackSelection(trackSelector: f1?, video: Guide) = Unit

    override fun setClosedCaptionsEnabled(enabled: Boolean) {
        // Field and button label change together; this is the only place the field is set.
        closedCaptionsEnabled = enabled
        findViewById<Button>(R.id.video_captions).text =
            resources.getString(if (enabled) R.string.video_captions_on else R.string.video_captions_off)
    }
}
