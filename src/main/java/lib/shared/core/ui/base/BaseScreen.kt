/*
 * onSubscribe runs after the base setup in onShow, and onUnsubscribe runs before the base teardown
 * in onHide. Both default to doing nothing, so a subclass overrides only what it needs.
 */
package lib.shared.core.ui.base

import android.content.Context
import android.view.View
import com.wealthfront.magellan.Screen

/**
 * A screen that subscribes to its data while shown: onSubscribe runs once the screen is shown,
 * onUnsubscribe when it is hidden.
 */
abstract class BaseScreen<V : View> : Screen<V>() {
    override fun onShow(context: Context?) {
        super.onShow(context)
        onSubscribe(context)
    }

    override fun onHide(context: Context?) {
        onUnsubscribe(context)
        super.onHide(context)
    }

    open fun onSubscribe(context: Context?) {}

    open fun onUnsubscribe(context: Context?) {}
}
