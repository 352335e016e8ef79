/*
 * The base for presenting screens, whose subscriptions end when the screen is hidden.
 */
package media.app.core.ui.base

import android.content.Context
import android.view.View
import lib.shared.core.ui.base.BaseScreen
import rx.subscriptions.CompositeSubscription

/**
 * A screen that presents its view: its work starts when the screen is shown (onSubscribe) and its
 * subscriptions end when it is hidden (onUnsubscribe).
 */
abstract class BasePresenter<V : View> : BaseScreen<V>() {
    val subscriptions = CompositeSubscription()

    override fun onUnsubscribe(context: Context?) {
        // clear, unlike unsubscribe, leaves the composite usable, so subscriptions added after the
        // screen shows again still run.
        subscriptions.clear()
    }
}
