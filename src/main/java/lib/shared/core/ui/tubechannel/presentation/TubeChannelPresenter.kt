/*
 * The channel must be set before bindView, which reads it once. Each bind starts at most one
 * request. detachView ends that request and drops the view, so an answer that arrives after
 * detaching is not shown.
 */
package lib.shared.core.ui.tubechannel.presentation

import android.app.Activity
import app.content.model.SessionTracker
import lib.shared.core.data.EndpointFeed
import lib.shared.core.data.model.Channel
import lib.shared.core.ui.tubechannel.TubeChannelView
import rx.Subscription
import tv.floatleft.flicore.ui.base.presenter.PresenterBinder

/**
 * Loads the channel's media from the content server's "channelMedia" endpoint (the channel's id
 * as "channel"); without a channel the list stays empty.
 */
class TubeChannelPresenter(private val activity: Activity, private val sessionTracker: SessionTracker?) :
    PresenterBinder.Bindable {

    private var channel: Channel? = null
    private var view: TubeChannelView? = null
    private var request: Subscription? = null

    fun setChannel(channel: Channel?) {
        this.channel = channel
    }

    fun bindView(view: TubeChannelView) {
        this.view = view
        // Without a channel the view gets an empty list at once and no request is started.
        val channel = channel ?: return view.showMedia(emptyList())
        // A failed request shows an empty list instead of leaving earlier media on screen.
        request = EndpointFeed.mediaItems("channelMedia", mapOf("channel" to channel.id))
            .subscribe({ this.view?.showMedia(it) }, { this.view?.showMedia(emptyList()) })
    }

    override fun detachView() {
        request?.unsubscribe()
        view = null
    }
}
