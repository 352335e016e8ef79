/*
 * A single entry point that hands screen definitions to BridgeNavigator for replacement.
 */
package app.ui.base

import app.bridge.BridgeNavigator
import app.bridge.ScreenDefinition
import com.wealthfront.magellan.Navigator

/**
 * Opens a screen that is not a ScreenType by its class name, in place of the current screen as
 * menu navigation does.
 */
object ScreenRouter {
    fun navigate(router: Navigator?, definition: ScreenDefinition) {
        // The navigator is passed on as it is, null included.
        BridgeNavigator.replaceScreen(router, definition)
    }
}
