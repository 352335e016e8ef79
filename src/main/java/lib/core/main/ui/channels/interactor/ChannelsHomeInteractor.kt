/*
 * Passes HomeInteractor a one-element list when a category is given and the full category list
 * otherwise. Catalogue and category requests go straight to the repository's fetch calls.
 */
package lib.core.main.ui.channels.interactor

import app.content.download.manager.DownloadManager
import app.content.model.Category
import app.content.model.ContentGateway
import rx.Observable
import tv.floatleft.flicore.ui.home.interactor.HomeInteractor

/**
 * The channels grid's data: the given category alone, else the catalogue from the repository.
 */
class ChannelsHomeInteractor(
    private val configLoader: DownloadManager,
    private val repository: ContentGateway,
    categories: List<Category>,
    category: Category?
) : HomeInteractor(category?.let { listOf(it) } ?: categories) {

    // Returns the repository's whole catalogue even when only one category was passed in.
    override fun catalog(): Observable<List<Category>> = repository.fetchCatalog()

    override fun content(category: Category): Observable<Category> = repository.fetchCategory(category)
}
