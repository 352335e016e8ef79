package tv.app.core.ui.base.extensions

import app.core.location.LocationModel
import app.ui.base.session.SessionLookup
import com.wealthfront.magellan.Screen

/**
 * The session of the app the screen runs in, or null when there is none.
 */
fun getAuthentication(screen: Screen<*>?): LocationModel? = SessionLookup.findSession(screen)
