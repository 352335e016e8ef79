/*
 * Callbacks the ad engine makes on the player screen: the ad view's container (which may be null),
 * pausing and resuming content, the controls, and the content item it reports ready.
 */
package media.app.core.ads.playback

import android.view.ViewGroup
import app.content.model.MediaItem

/**
 * What the ad engine asks of the player screen: to show or remove its ad view, to hold or resume
 * content, its controls, and to close.
 */
interface AdViewListener {
    fun addAdView(container: ViewGroup?)

    fun removeAdView(container: ViewGroup?)

    fun onAdFinished()

    fun showControls()

    fun hideControls()

    fun pauseContent()

    fun resumeContent()

    fun onClose()

    fun onContentReady(content: MediaItem)
}
