/*
 * Shows a title-only view for purchasing through Google Play and sets the activity title to the
 * same purchase string on every show.
 */
package tv.floatleft.flicore.ui.iap.purchase.google

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * Subscription purchase through Google Play billing (plain form).
 */
class PurchaseGooglePlaySubscriptionsScreen : Screen<TitleScreenView<PurchaseGooglePlaySubscriptionsScreen>>() {
    override fun createView(context: Context?): TitleScreenView<PurchaseGooglePlaySubscriptionsScreen> = TitleScreenView(context!!, context!!.getString(R.string.purchase))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.purchase)
    }
}
