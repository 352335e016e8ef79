package media.app.core.ui.video.listener

import q.a.d.r.p.playback.PlaybackListener

/**
 * The player screen as its overlay (with the ad markers on its seek bar) reports to it: retry
 * after a network error, captions switched, and the menu forced away while playing.
 */
interface AdMarkerListener : PlaybackListener {
    /** A full-screen player shows no navigation menu, so there is nothing more to hide. */
    override fun forcedHideMenuNavigation() = Unit
}
