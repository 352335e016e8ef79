package media.app.core.ui.base

import android.content.Context
import android.view.View
import f.m.a.p
import rx.subscriptions.CompositeSubscription

/**
 * A screen that presents its view: its work starts when the screen is shown (onSubscribe) and its
 * subscriptions end when it is hidden (onUnsubscribe).
 */
abstract class BasePresenter<V : View> : p<V>() {
    val subscriptions = CompositeSubscription()

    open fun onSubscribe(context: Context?) {}

    open fun onUnsubscribe(context: Context?) {
        subscriptions.clear()
    }

    override fun onShow(context: Context?) {
        super.onShow(context)
        onSubscribe(context)
    }

    override fun onHide(context: Context?) {
        onUnsubscribe(context)
        super.onHide(context)
    }
}
