/*
 * Feeds the second grid. It hands HomeInteractor either the one chosen category or the full list,
 * and fetches the catalog and category contents through a lazily built repository. Resume queries
 * are answered from the player's saved position.
 */
package app.shared.core.ui.secondgrid.interactor

import app.catalog.mapping.CatalogMapper
import app.catalog.mapping.ContentRepository
import app.content.download.manager.DownloadManager
import app.content.model.Category
import app.content.model.MediaItem
import app.core.App
import media.app.core.ui.video.interactor.VideoInteractorImpl
import rx.Observable
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore
import tv.floatleft.flicore.ui.home.interactor.HomeInteractor

/**
 * The second grid's data, from a repository over the configuration's API endpoints; the resume
 * position is the one the player stored for the item.
 */
class SecondGridInteractor(
    private val configLoader: DownloadManager,
    config: FLIConfigModel,
    categories: List<Category>,
    category: Category?
) : HomeInteractor(category?.let { listOf(it) } ?: categories) {

    // Built on the first fetch, not at construction; the cast throws ClassCastException if the
    // download manager's context is not the App.
    private val repository by lazy {
        ContentRepository(CtvDataStore(configLoader.context as App, config.api), CatalogMapper())
    }

    override fun catalog(): Observable<List<Category>> = repository.fetchCatalog()

    override fun content(category: Category): Observable<Category> = repository.fetchCategory(category)

    override fun fetchResumePosition(content: MediaItem, callback: (Throwable?, Long?) -> Unit) {
        // Synchronous: the callback runs before this returns and never receives an error.
        callback(null, VideoInteractorImpl.savedPosition(configLoader.context, content))
    }
}
