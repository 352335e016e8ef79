/*
 * Sends the viewer to the account screen.
 */
package media.app.core.ui.navigation.ext

import com.wealthfront.magellan.Navigator
import tv.floatleft.flicore.ui.account.AccountScreen

/** Sends a viewer who must sign in to the account screen; fromScreen names the screen left. */
fun Navigator.goToSignIn(fromScreen: String = "") {
    goTo(AccountScreen(fromScreen))
}
