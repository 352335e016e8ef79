/*
 * Shows the content of the one channel passed to the constructor. On subscribe it sets the title,
 * registers the lazily built presenter, gives it the channel and then binds it to the view's
 * channelView. Clicking a cell opens a MovieSpringboardScreen for that item.
 */
package tv.floatleft.flicore.ui.tubechannel

import android.content.Context
import androidx.annotation.Keep
import tv.floatleft.flicore.R
import lib.shared.core.data.model.Channel
import app.content.model.MediaItem
import app.ui.base.BaseActivity
import lib.shared.core.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.presenter.PresenterBinder
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity
import lib.shared.core.ui.tubechannel.TubeChannelView
import lib.shared.core.ui.tubechannel.presentation.TubeChannelPresenter
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class TubeChannelScreen(val channel: Channel?) : BaseScreen<TubeChannelView>() {

    private val tubeChannelPresenter by lazy {
        TubeChannelPresenter(activity as BaseActivity, app?.sessionTracker)
    }

    fun onMediaItemCellClicked(content: MediaItem, position: Int) {
        navigator.goTo(MovieSpringboardScreen(content))
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        // The title uses the same subscriptions string as the subscriptions list screen.
        baseActivity?.title = activity.resources.getString(R.string.subscriptions)

        PresenterBinder.register(activity, tubeChannelPresenter)

        // The channel is handed over before the view is bound, and it may be null because the
        // constructor allows it.
        tubeChannelPresenter.setChannel(channel)
        tubeChannelPresenter.bindView(view.channelView)
    }

    override fun createView(context: Context?): TubeChannelView {
        return TubeChannelView(context)
    }

}
