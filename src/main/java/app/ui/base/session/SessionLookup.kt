package app.ui.base.session

import app.core.location.LocationModel
import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.locationModel

/**
 * Finds the session of the app a screen runs in.
 */
object SessionLookup {

    /**
     * Null when the screen has no activity yet or the app holds no session.
     */
    fun findSession(screen: Screen<*>?): LocationModel? = screen?.locationModel
}
