package app.ui.base

import app.bridge.BridgeNavigator
import app.bridge.ScreenDefinition
import f.m.a.m_2

/**
 * Opens a screen that is not a ScreenType by its class name, in place of the current screen as
 * menu navigation does.
 */
object ScreenRouter {
    fun navigate(router: m_2?, definition: ScreenDefinition) {
        BridgeNavigator.replaceScreen(router, definition)
    }
}
