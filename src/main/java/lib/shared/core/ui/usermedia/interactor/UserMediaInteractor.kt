/*
 * checkAuth tells the callback whether a user id is stored. catalog loads the user's categories
 * and turns each entry into a Category whose title also serves as its name. content then loads one
 * category's items and returns a new Category that carries them. Only a 401 status is rewrapped;
 * every other error passes through unchanged.
 */
package lib.shared.core.ui.usermedia.interactor

import app.content.download.manager.DownloadManager
import app.content.model.Category
import app.content.model.SessionTracker
import app.sdk.core.user.UserStore
import lib.shared.core.data.EndpointFeed
import rx.Observable
import tv.floatleft.flicore.ui.home.interactor.HomeInteractor

/**
 * The signed-in user's own media from the content server: the user's categories
 * (endpoint userMedia), then each one's items (userMediaItems), by the user id of the sign-in.
 * The server refusing the user means the session has expired: that error's cause is an
 * IllegalStateException.
 */
class UserMediaInteractor(
    private val configLoader: DownloadManager,
    private val sessionTracker: SessionTracker,
    categories: List<Category>
) : HomeInteractor(categories) {

    override fun checkAuth(callback: (Throwable?, Boolean?) -> Unit) {
        // A blank id, such as one of only spaces, counts as signed out just as a null id does.
        if (UserStore.getUserId().isNullOrBlank()) callback(IllegalStateException("No user signed in"), false)
        else callback(null, true)
    }

    /**
     * A missing id or title becomes the text "null", because toString is called on the null value.
     */
    override fun catalog(): Observable<List<Category>> =
        EndpointFeed.objects("userMedia", mapOf("user" to UserStore.getUserId().orEmpty()))
            .map { entries -> entries.map { Category(id = it["id"].toString(), title = it["title"].toString(), name = it["title"].toString()) } }
            .onErrorResumeNext { error ->
                Observable.error(
                    if ((error as? EndpointFeed.HttpError)?.code == 401) RuntimeException("Session expired", IllegalStateException(error.message))
                    else error
                )
            }

    /**
     * The user id is read again on each call, so a sign-out between the catalogue and content
     * requests sends an empty user.
     */
    override fun content(category: Category): Observable<Category> =
        EndpointFeed.mediaItems("userMediaItems", mapOf("user" to UserStore.getUserId().orEmpty(), "category" to category.id))
            .map { items -> Category(id = category.id, title = category.title, name = category.name, items = items) }
}
