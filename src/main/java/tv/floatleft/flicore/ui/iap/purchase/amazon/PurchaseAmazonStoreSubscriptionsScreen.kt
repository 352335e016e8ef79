/*
 * Shows a title-only view for purchasing through the Amazon store and sets the activity title to
 * the same purchase string on every show.
 */
package tv.floatleft.flicore.ui.iap.purchase.amazon

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * Subscription purchase through the Amazon store (plain form).
 */
class PurchaseAmazonStoreSubscriptionsScreen : Screen<TitleScreenView<PurchaseAmazonStoreSubscriptionsScreen>>() {
    override fun createView(context: Context?): TitleScreenView<PurchaseAmazonStoreSubscriptionsScreen> = TitleScreenView(context!!, context!!.getString(R.string.purchase))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.purchase)
    }
}
