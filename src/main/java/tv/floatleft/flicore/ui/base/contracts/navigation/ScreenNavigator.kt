/*
 * A single callback through which a screen passes on the screen type to open, the chosen content
 * item and the menu item, either of which may be null.
 */
package tv.floatleft.flicore.ui.base.contracts.navigation

import tv.floatleft.flicore.config.FLIConfigModel
import app.content.model.BaseMediaItem
import tv.floatleft.flicore.ui.navigationmenu.ScreenType

/**
 * Opens a screen for a content item chosen on a screen.
 */
interface ScreenNavigator {
    fun onItemSelected(screen: ScreenType, item: BaseMediaItem?, menuItem: FLIConfigModel.MenuItem?)
}
