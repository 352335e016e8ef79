/*
 * Runs a break of VAST ads on a one-second timer posted to the main looper. load fetches and
 * filters the ads, and play starts the timer. Each tick advances the current ad, fires its
 * quartile pings and listener calls, then starts the next ad or ends the break. pause and resume
 * keep the place inside an ad, while stop and release drop the ads and the listener.
 * contentPosition and breakStartedAt are only stored here, for callers to read.
 */
package media.app.core.tracking

import android.os.Handler
import android.os.Looper
import app.core.App
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicore.ads.vast.VastService
import tv.floatleft.flicore.data.domain.Ad
import tv.floatleft.flicore.data.domain.Vast

/**
 * Plays the ads of a break in turn: loads the VAST from the ad server, runs each ad for its
 * duration (it draws nothing: the ad view shows what plays), fires its tracking events (start,
 * quartiles, complete) and reports progress. Content position and break boundaries are recorded
 * for the pings.
 */
class AdPlayer(app: App) {
    interface Listener {
        fun onAdStart(index: Int, title: String)
        fun onAdProgress(index: Int, title: String, elapsedMs: Long)
        fun onAdComplete(index: Int, title: String)
        fun onBreakComplete()
    }

    private val vastService = VastService(app)
    private val handler = Handler(Looper.getMainLooper())
    private var ads: List<Ad> = emptyList()
    private var index = 0
    private var elapsed = 0L
    private var running = false
    private var listener: Listener? = null
    private var loading: Subscription? = null
    var contentPosition: Long = 0L
        private set
    var breakStartedAt: Long? = null
        private set

    /**
     * durationMs always gives whole seconds, so every tick adds exactly one second and ends on a
     * second boundary; for a 30 s ad, the tick that reaches 8000 ms fires firstQuartile at 7500.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            // Once index is past the last ad, the break ends and the tick is not posted again.
            val ad = ads.getOrNull(index) ?: return finishBreak()
            val duration = durationMs(ad)
            elapsed = (elapsed + TICK_MS).coerceAtMost(duration)
            fireQuartiles(ad, elapsed - TICK_MS, elapsed, duration)
            listener?.onAdProgress(index, title(ad), elapsed)
            if (elapsed >= duration) {
                listener?.onAdComplete(index, title(ad))
                index++
                elapsed = 0L
                if (index < ads.size) beginAd() else return finishBreak()
            }
            handler.postDelayed(this, TICK_MS)
        }
    }

    /** Loads the break's VAST; [onLoaded] gets the linear ads found (empty when none or on error). */
    fun load(vastUrl: String, onLoaded: (List<Ad>) -> Unit) {
        // A new load cancels the previous one, so only the latest VAST reaches onLoaded. An empty
        // result becomes an empty Vast so that onLoaded still runs, and ads without a media URL
        // are dropped. When loadVast returns null, onLoaded is not called.
        loading?.unsubscribe()
        loading = vastService.loadVast(vastUrl)
            ?.defaultIfEmpty(Vast())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ vast -> onLoaded(vast.ads.orEmpty().filter { mediaUrl(it) != null }) }, { onLoaded(emptyList()) })
    }

    fun play(ads: List<Ad>, listener: Listener) {
        // Removing pending ticks first stops a repeated play from running two timers. ads must not
        // be empty, because beginAd reads ads[0].
        handler.removeCallbacks(tick)
        this.ads = ads
        this.listener = listener
        index = 0
        elapsed = 0L
        running = true
        beginAd()
        handler.postDelayed(tick, TICK_MS)
    }

    fun isPlaying(): Boolean = running

    fun updatePosition(position: Long) {
        contentPosition = position
    }

    fun onAdLoadFinished(position: Long) {
        breakStartedAt = position
    }

    fun onAdStopped(position: Long) {
        contentPosition = position
        breakStartedAt = null
        stop()
    }

    fun pause() {
        if (!running) return
        running = false
        handler.removeCallbacks(tick)
    }

    fun resume() {
        // There is nothing to resume once every ad has played or stop has emptied the list.
        if (running || index >= ads.size) return
        running = true
        handler.postDelayed(tick, TICK_MS)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
        ads = emptyList()
        listener = null
    }

    fun release() {
        loading?.unsubscribe()
        stop()
    }

    private fun beginAd() {
        val ad = ads[index]
        ad.inLine?.impressions.orEmpty().forEach { vastService.fireTrackingEvent(it.trim()) }
        fire(ad, "start")
        listener?.onAdStart(index, title(ad))
    }

    private fun finishBreak() {
        // The listener is taken before stop clears it, so onBreakComplete still reaches it and can
        // call play again without stop undoing that.
        val done = listener
        stop()
        done?.onBreakComplete()
    }

    private fun fireQuartiles(ad: Ad, from: Long, to: Long, duration: Long) {
        listOf("firstQuartile" to 1, "midpoint" to 2, "thirdQuartile" to 3, "complete" to 4).forEach { (event, q) ->
            val mark = duration * q / 4
            // A mark fires when it lies after the previous tick and at or before this one. The
            // windows tile the ad, so each mark fires once; a 1 s ad fires all four marks in its
            // single tick.
            if (mark in (from + 1)..to) fire(ad, event)
        }
    }

    private fun fire(ad: Ad, event: String) {
        linear(ad)?.trackingEvents.orEmpty().filter { it.event == event }.forEach { tracking ->
            tracking.url()?.let { vastService.fireTrackingEvent(it) }
        }
    }

    companion object {
        private const val TICK_MS = 1000L

        private fun linear(ad: Ad) = ad.inLine?.creatives?.firstNotNullOfOrNull { it.linear }

        fun title(ad: Ad): String = ad.inLine?.adTitle ?: ad.id ?: ""

        fun mediaUrl(ad: Ad): String? = linear(ad)?.mediaFiles?.firstOrNull()?.url?.trim()

        /** "HH:MM:SS" (fractions ignored) in milliseconds; at least one tick. */
        fun durationMs(ad: Ad): Long {
            // Any fraction is cut off and non-numeric parts are dropped, then the parts fold as
            // base 60: "00:01:30.5" becomes 90 s, or 90000 ms. A missing duration gives 0, which
            // is raised to 1000 ms.
            val parts = linear(ad)?.duration?.substringBefore('.')?.split(":")?.mapNotNull { it.trim().toLongOrNull() }
            val seconds = parts?.fold(0L) { total, part -> total * 60 + part } ?: 0L
            return (seconds * 1000L).coerceAtLeast(TICK_MS)
        }
    }
}
