/*
 * Callers set the session, content and position, name the current ad with setAd, and then call
 * track. Each track sends one hit built from whatever was last set, and returns the tracker for
 * chaining.
 */
package media.app.core.tracking.tracker

import app.content.model.MediaItem
import media.app.core.ads.playback.AdType
import media.app.core.tracking.event.AdEvent
import tv.floatleft.flicore.session.SessionManager

/**
 * Ad analytics: which ad of which pod plays at which content position, sent as analytics hits
 * labelled with the playback session it shares with the playback tracker.
 */
open class AdsTracker {
    private var session: PlaybackSession? = null
    private var content: MediaItem? = null
    private var adTitle: String = ""
    private var adIndex: Int = 0
    var position: Long = 0L
        private set

    fun setSession(session: PlaybackSession?) {
        this.session = session
    }

    fun setContent(content: MediaItem?) {
        this.content = content
    }

    fun updatePosition(position: Long) {
        this.position = position
    }

    fun setAd(title: String, index: Int): AdsTracker = apply {
        adTitle = title
        adIndex = index
    }

    fun clearAd(): AdsTracker = setAd("", 0)

    /**
     * The action joins the break type and the event, so Preroll with Start gives "AdPrerollStart".
     * A missing content item or session leaves an empty part in the label.
     */
    fun track(type: AdType, event: AdEvent.PlaybackEventType): AdsTracker = apply {
        SessionManager.event()
            .action("Ad${type.name}${event.name}")
            .label("${content?.title ?: ""} ad #$adIndex $adTitle @${position}ms session=${session?.id ?: ""}")
            .send()
    }
}
