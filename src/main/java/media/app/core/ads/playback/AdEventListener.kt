/*
 * The interface is the player screen's side: it is told when ads are requested, loaded,
 * unavailable and started. The companion keeps all engine state in static fields shared by every
 * caller: the ad player, the three listeners, the last loaded ads and the current ad view. playAd
 * must run first to fill the loaded ads, then start plays them, and reset clears that state. The
 * cue point's adCount and playedCount are updated as ads load and complete.
 */
package media.app.core.ads.playback

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.content.model.CuePoint
import app.content.model.MediaItem
import app.config.Globals
import media.app.core.player.Player
import media.app.core.tracking.AdPlayer
import tv.floatleft.flicore.data.domain.Ad

/**
 * The ad requests of the player screen. Its companion is the ad engine: it asks the ad server for
 * a cue point's ads, shows an ad view while they play on the ad player, reports the pod's progress
 * and hands content back when the break ends (or when no ad is available).
 */
interface AdEventListener {
    var adType: AdType

    fun onAdRequested()

    fun onAdLoadFinished(cuePoint: CuePoint)

    fun onAdUnavailable()

    fun onAdBreakStarted()

    companion object {
        /** The ad player the engine plays on; the app sets it when it creates one. */
        var adPlayer: AdPlayer? = null
        // Set through the setters below and possibly null; each call site skips a null listener.
        private var viewListener: AdViewListener? = null
        private var podCallback: AdPodCallback? = null
        private var eventListener: AdEventListener? = null
        // Written by playAd's load callback and read by start, so start plays whatever the latest
        // load found.
        private var loaded: List<Ad> = emptyList()
        private var adView: ViewGroup? = null

        /** Holds content time while an ad plays. */
        val delegate = object : Player.AdDelegate {
            // True only while an ad player exists and reports that it is playing.
            override fun isPlayingAd(): Boolean = adPlayer?.isPlaying() == true
        }

        // Gives callers the companion object itself.
        fun instance(): Companion = this

        fun setViewListener(listener: AdViewListener?) {
            viewListener = listener
        }

        fun setPodCallback(callback: AdPodCallback?) {
            podCallback = callback
        }

        fun setEventListener(listener: AdEventListener?) {
            eventListener = listener
        }

        /** Requests the ads of [cuePoint]: a preroll from the preroll URL, others from the ad server. */
        fun playAd(type: AdType, cuePoint: CuePoint) {
            val player = adPlayer
            val listener = eventListener
            // Without an ad player or an event listener no request is made, and any listener
            // present is told no ad is available.
            if (player == null || listener == null) {
                eventListener?.onAdUnavailable()
                return
            }
            listener.onAdRequested()
            val ads = Globals.globalConfig.ads
            // A preroll uses the preRollUrl string. Other types append midroll to serverUrl, so
            // base/ becomes base/midroll. A missing value loads an empty URL.
            val url = if (type == AdType.Preroll) ads.str("preRollUrl") else ads.str("serverUrl")?.let { it + "midroll" }
            player.load(url ?: "") { found ->
                loaded = found
                // Records how many ads were found, so playedCount can later be compared with it.
                cuePoint.adCount = found.size
                if (found.isEmpty()) {
                    // A break with no ads ends as a finished one does.
                    cuePoint.playedCount = cuePoint.adCount
                    // onAdLoadFinished is not called here, so for an empty pod the screen hears
                    // only the finish.
                    viewListener?.onAdFinished()
                    podCallback?.onAdsCompleted()
                } else {
                    listener.onAdLoadFinished(cuePoint)
                }
            }
        }

        /** Plays the loaded ads of [cuePoint] over the content, which is paused meanwhile. */
        fun start(cuePoint: CuePoint, player: Player?, context: Context?, content: MediaItem, resumePosition: Long) {
            // Without an ad player nothing plays and no listener is told.
            val engine = adPlayer ?: return
            val ads = loaded
            eventListener?.onAdBreakStarted()
            // A null context gives no ad view; the ads still play, and addAdView receives null.
            val view = context?.let { adViewFor(it) }
            adView = view
            viewListener?.addAdView(view)
            engine.play(ads, object : AdPlayer.Listener {
                override fun onAdStart(index: Int, title: String) {
                    // Counts from one: index 0 of 3 ads reads "Ad 1 of 3" with the title. The cast
                    // relies on the TextView that adViewFor adds as the first child.
                    view?.let { (it.getChildAt(0) as TextView).text = "Ad ${index + 1} of ${ads.size}: $title" }
                    // The first ad's start is not sent to the pod callback; later ads' starts are.
                    if (index > 0) podCallback?.onAdStart(title)
                }

                override fun onAdProgress(index: Int, title: String, elapsedMs: Long) {
                    podCallback?.onAdProgress(index, title)
                }

                override fun onAdComplete(index: Int, title: String) {
                    // Counts completed ads on the cue point, so after two of three ads playedCount
                    // is 2.
                    cuePoint.playedCount++
                    podCallback?.onAdComplete(title)
                }

                // The break ends (onAdFinished) before the pod is checked for more ads, so a
                // played cue point is then taken as complete.
                override fun onBreakComplete() {
                    // Removes the view captured when start ran, not whatever the adView field
                    // holds now.
                    viewListener?.removeAdView(view)
                    adView = null
                    viewListener?.onAdFinished()
                    podCallback?.onAdsCompleted()
                }
            })
        }

        fun pause(cuePoint: CuePoint?) {
            // The cue point is not used; pause and resume act only on the ad player.
            adPlayer?.pause()
        }

        fun resume(cuePoint: CuePoint?) {
            adPlayer?.resume()
        }

        /** Stops any ad and removes its view; loaded ads are dropped. */
        fun reset() {
            // Clearing loaded leaves a later start with no ads until playAd loads again.
            adPlayer?.stop()
            adView?.let { viewListener?.removeAdView(it) }
            adView = null
            loaded = emptyList()
        }

        private fun adViewFor(context: Context): ViewGroup = FrameLayout(context).apply {
            setBackgroundColor(0xFF000000.toInt())
            addView(TextView(context).apply {
                setTextColor(0xFFFFFFFF.toInt())
                gravity = Gravity.CENTER
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }
    }
}
