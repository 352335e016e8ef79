/*
 * A HomeInteractor that starts from the given categories and forwards both its catalogue requests
 * and its per-category content requests to the repository unchanged.
 */
package lib.core.main.ui.content.interactor

import app.content.download.manager.DownloadManager
import app.content.model.Category
import app.content.model.ContentGateway
import rx.Observable
import tv.floatleft.flicore.ui.home.interactor.HomeInteractor

/**
 * The content screen's rows: the catalogue's categories and their items from the repository.
 */
class ContentHomeInteractor(
    private val configLoader: DownloadManager,
    private val repository: ContentGateway,
    categories: List<Category>
) : HomeInteractor(categories) {

    override fun catalog(): Observable<List<Category>> = repository.fetchCatalog()

    /**
     * Each call is one repository fetch of the given category, returned as the Observable the
     * repository gives.
     */
    override fun content(category: Category): Observable<Category> = repository.fetchCategory(category)
}
