/*
 * bindView starts one request for the subscriptions feed and maps each entry's id, title and
 * thumbnail to a Channel, with a missing value becoming an empty string. The list is kept here,
 * and the view is redrawn from it on success, on failure and after each removal. detachView ends
 * the request and drops the view, so a late answer draws nothing.
 */
package lib.shared.core.ui.subscriptions.presentation

import android.app.Activity
import app.content.model.BaseMediaItem
import app.content.model.SessionTracker
import app.core.session.UserSession
import lib.shared.core.data.EndpointFeed
import lib.shared.core.data.model.Channel
import lib.shared.core.ui.subscriptions.SubscriptionsView
import rx.Subscription
import tv.floatleft.flicore.ui.base.presenter.PresenterBinder

/**
 * Loads the user's subscribed channels from the content server's "subscriptions" endpoint and
 * keeps the list shown; removing one takes it off the list.
 */
class SubscriptionsPresenter(
    private val activity: Activity,
    private val sessionTracker: SessionTracker?,
    private val userSession: UserSession?
) : PresenterBinder.Bindable {

    private var view: SubscriptionsView? = null
    private var channels: List<Channel> = emptyList()
    private var request: Subscription? = null

    fun bindView(view: SubscriptionsView) {
        this.view = view
        // On error the last loaded list is shown instead, which is empty on a first bind.
        request = EndpointFeed.objects("subscriptions").subscribe({ entries ->
            channels = entries.map {
                Channel(it["id"]?.toString() ?: "", it["title"]?.toString() ?: "", it["thumbnail"]?.toString() ?: "")
            }
            this.view?.showChannels(channels)
        }, { this.view?.showChannels(channels) })
    }

    fun removeSubscription(content: BaseMediaItem) {
        // Compares by identity, so only the very Channel instance from this list is removed, and
        // an equal but different object stays.
        channels = channels.filter { it !== content }
        view?.showChannels(channels)
    }

    override fun detachView() {
        request?.unsubscribe()
        view = null
    }
}
