package f.a.b.a

import com.wealthfront.magellan.Navigator
import tv.floatleft.flicore.ui.account.AccountScreen

/**
 * The sign-in fallback the springboard and player take for a viewer who must sign in: opens the
 * account screen. Called in its compiled form: S(fromScreen, mask, marker, navigator), where mask
 * bit 1 means fromScreen was left at its default ("").
 */
object a {
    @JvmStatic
    fun S(fromScreen: String?, mask: Int, marker: Any?, navigator: Navigator?) {
        navigator?.goTo(AccountScreen(if (mask and 1 != 0) "" else fromScreen))
    }
}
