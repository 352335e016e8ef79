package tv.floatleft.flicore.ui.base.contracts.navigation

import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.data.domain.ContentItem
import tv.floatleft.flicore.ui.navigationmenu.ScreenType

/**
 * Opens a screen for a content item chosen on a screen.
 */
interface ScreenNavigator {
    fun onItemSelected(screen: ScreenType, item: ContentItem?, menuItem: FLIConfigModel.MenuItem?)
}
