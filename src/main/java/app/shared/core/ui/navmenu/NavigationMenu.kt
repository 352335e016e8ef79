/*
 * Opens named menu destinations on an activity.
 */
package app.shared.core.ui.navmenu

import app.ui.base.BaseActivity
import tv.floatleft.flicore.ui.navigationmenu.ScreenType

/** Screens the navigation menu can be asked to open. */
enum class MenuDestination { HomeScreen }

object NavigationMenu {
    /** Opens the destination as the menu does, with no menu item selected. */
    fun navigateTo(activity: BaseActivity, destination: MenuDestination) {
        // valueOf matches by name, so every MenuDestination needs a ScreenType of the same name,
        // or it throws IllegalArgumentException.
        activity.onScreenSelected(ScreenType.valueOf(destination.name), null)
    }
}
