/*
 * The callbacks take the error first and the result second. The video calls return a Subscription,
 * which the caller can unsubscribe from to drop the answer.
 */
package media.app.core.ui.video.interactor

import app.content.model.BaseMediaItem
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import rx.Subscription

/**
 * What the player screen asks of the content service and the device: video info and its
 * authorisation, the next item, the stored position and the captions setting.
 */
interface VideoInteractor {
    /**
     * Sets the item from which loadNextEpisode counts.
     */
    fun setContent(content: MediaItem)

    fun loadVideoInfo(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit): Subscription

    fun refreshVideoInfo(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit): Subscription

    fun authorizeVideo(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit): Subscription

    fun authorizeVideoOnDevice(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit): Subscription

    fun loadNextEpisode(callback: (Throwable?, BaseMediaItem?) -> Unit)

    fun saveProgress(content: MediaItem, position: Long)

    fun loadCaptionsState(callback: (Throwable?, Boolean?) -> Unit)

    fun saveCaptionsState(enabled: Boolean, callback: (Throwable?, Boolean?) -> Unit)
}
