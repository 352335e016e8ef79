/*
 * Shows a title-only view for the paywall and sets the activity title to the same string each time
 * the screen is shown.
 */
package tv.floatleft.flicore.ui.iap.paywall

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The paywall shown to a user who has not subscribed (plain form).
 */
class PaywallScreen : Screen<TitleScreenView<PaywallScreen>>() {
    override fun createView(context: Context?): TitleScreenView<PaywallScreen> = TitleScreenView(context!!, context!!.getString(R.string.paywall))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.paywall)
    }
}
