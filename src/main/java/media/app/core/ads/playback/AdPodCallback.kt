/*
 * Called by AdEventListener's companion, which uses only onAdStart (for ads after the first),
 * onAdProgress, onAdComplete and onAdsCompleted.
 */
package media.app.core.ads.playback

/**
 * Progress of an ad pod (the ads of one cue point) as the ad engine plays it.
 */
interface AdPodCallback {
    fun onPodStart()

    fun onAdStart(adTitle: String)

    fun onAdProgress(index: Int, adTitle: String)

    fun onAdClicked(adTitle: String)

    fun onAdComplete(adTitle: String)

    fun onAdError(adTitle: String)

    fun onAdExit(adTitle: String)

    fun onAdsCompleted()

    fun onPodComplete()
}
