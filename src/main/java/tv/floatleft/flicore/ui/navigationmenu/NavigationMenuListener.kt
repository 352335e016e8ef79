/*
 * The callback an activity implements to receive a menu choice, either as a screen type or as a
 * screen definition, together with the chosen menu item when there is one.
 */
package tv.floatleft.flicore.ui.navigationmenu

import app.bridge.ScreenDefinition
import tv.floatleft.flicore.config.FLIConfigModel

/**
 * Hears which screen the navigation menu asks for: a known screen type, or a definition that
 * names a screen class.
 */
interface NavigationMenuListener {
    fun onScreenSelected(screen: ScreenType, menuItem: FLIConfigModel.MenuItem?)
    fun onDefinitionSelected(definition: ScreenDefinition, menuItem: FLIConfigModel.MenuItem?)
}
