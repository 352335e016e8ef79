/*
 * Lists the user's subscriptions and lets them open or remove a channel. On subscribe it sets the
 * activity title, registers a lazily built presenter with PresenterBinder, and then binds that
 * presenter to the view's subscriptionsView. A cell click opens a TubeChannelScreen. The
 * unsubscribe method asks for confirmation in a dialog before the presenter removes the item.
 */
package tv.floatleft.flicore.ui.subscriptions

import android.content.Context
import androidx.annotation.Keep
import tv.floatleft.flicore.R
import app.content.model.BaseMediaItem
import lib.shared.core.data.model.Channel
import app.content.model.MediaItem
import app.ui.base.BaseActivity
import lib.shared.core.ui.base.BaseScreen
import tv.floatleft.flicore.ui.base.presenter.PresenterBinder
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity
import lib.shared.core.ui.base.screen.showDialog
import lib.shared.core.ui.subscriptions.SubscriptionsView
import lib.shared.core.ui.subscriptions.presentation.SubscriptionsPresenter
import lib.shared.core.ui.widget.dialog.alert.DialogFactory
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen

@Keep
class SubscriptionsScreen : BaseScreen<SubscriptionsView>() {

    /**
     * Built on first use, so activity must be a BaseActivity by then; if app is null, the
     * presenter gets a null session tracker and user session.
     */
    private val subscriptionsPresenter by lazy {
        SubscriptionsPresenter(activity as BaseActivity, app?.sessionTracker, app?.userSession)
    }

    fun onMediaItemCellClicked(content: MediaItem, position: Int) {
        // The clicked item is cast to Channel, so an item of any other type throws
        // ClassCastException.
        navigator.goTo(TubeChannelScreen(content as Channel))
    }

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        baseActivity?.title = activity.resources.getString(R.string.subscriptions)

        PresenterBinder.register(activity, subscriptionsPresenter)

        subscriptionsPresenter.bindView(view.subscriptionsView)
    }

    fun unsubscribe(content: BaseMediaItem) {
        // The presenter removes the subscription only when the positive button is pressed; cancel
        // leaves it as is.
        val dialog = DialogFactory.createDialog(activity)
                .setTitle("")
                .setMessage(activity.resources.getString(R.string.remove_subscription_dialog_msg))
                .setPositiveButton(activity.resources.getString(R.string.unsubscribe_label))
                .setOnPositive { subscriptionsPresenter.removeSubscription(content) }
                .setNegativeButton(activity.resources.getString(R.string.cancel))
        showDialog(dialog)
    }

    override fun createView(context: Context?): SubscriptionsView {
        // Throws if context is null.
        return SubscriptionsView(context!!)
    }

}
