package app.client.core.ui.springboard.movie.interactor

import app.content.download.manager.DownloadManager
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.SessionTracker
import media.app.core.ui.video.interactor.VideoInteractorImpl
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Springboard data from the content service through the session tracker; the stored position is
 * the one the player saved for the item.
 */
open class DefaultSpringboardInteractor(
    protected val configLoader: DownloadManager,
    protected val sessionTracker: SessionTracker
) : MovieSpringboardInteractor {

    override fun loadMovie(movie: MediaItem, callback: (Throwable?, MediaItem?) -> Unit) {
        deliver(sessionTracker.fetchMediaDetails(movie), callback)
    }

    override fun loadMoreContent(category: Category, callback: (Throwable?, Category?) -> Unit) {
        if (category.id.isBlank()) {
            callback(IllegalArgumentException("no category"), null)
            return
        }
        deliver(sessionTracker.fetchCategory(category), callback)
    }

    override fun fetchItemCount(content: MediaItem, callback: (Throwable?, Long?) -> Unit) {
        callback(null, VideoInteractorImpl.savedPosition(configLoader.context, content))
    }

    protected fun <T> deliver(source: Observable<T>, callback: (Throwable?, T?) -> Unit) {
        source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(null, it) }, { callback(it, null) })
    }
}
