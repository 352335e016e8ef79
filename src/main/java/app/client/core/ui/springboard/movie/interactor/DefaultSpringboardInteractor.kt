/*
 * Implements the springboard interactor on a ContentRepository built from the config loader's
 * application and the API endpoints. Network lookups go through deliver, which runs them off the
 * main thread and hands results back on it. The resume position is read locally and returned at
 * once.
 */
package app.client.core.ui.springboard.movie.interactor

import app.catalog.mapping.CatalogMapper
import app.catalog.mapping.ContentRepository
import app.config.Globals
import app.content.download.manager.DownloadManager
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.SessionTracker
import app.core.App
import media.app.core.ui.video.interactor.VideoInteractorImpl
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore

/**
 * Springboard data from the content service over the configuration's API endpoints; the stored
 * position is the one the player saved for the item.
 */
open class DefaultSpringboardInteractor(
    protected val configLoader: DownloadManager,
    protected val sessionTracker: SessionTracker
) : MovieSpringboardInteractor {

    /**
     * Built on first use, reading the API config as it stands at that moment. configLoader.context
     * must be the App, or the cast throws.
     */
    protected val repository by lazy {
        ContentRepository(CtvDataStore(configLoader.context as App, Globals.globalConfig.api), CatalogMapper())
    }

    override fun loadMovie(movie: MediaItem, callback: (Throwable?, MediaItem?) -> Unit) {
        deliver(repository.fetchMediaDetails(movie), callback)
    }

    override fun loadMoreContent(category: Category, callback: (Throwable?, Category?) -> Unit) {
        deliver(repository.fetchCategory(category.toLoad()), callback)
    }

    override fun fetchResumePosition(content: MediaItem, callback: (Throwable?, Long?) -> Unit) {
        // Answers on the caller's thread before returning, and never with an error.
        callback(null, VideoInteractorImpl.savedPosition(configLoader.context, content))
    }

    protected fun <T> deliver(source: Observable<T>, callback: (Throwable?, T?) -> Unit) {
        // Works on the io scheduler and calls back on the main thread. The callback runs once per
        // emitted value, or once with the error and a null result.
        source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(null, it) }, { callback(it, null) })
    }
}
