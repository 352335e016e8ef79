/*
 * Holds an optional location, null until set, and re-reads the sign-in status from SessionManager
 * on every isAuthenticated read.
 */
package app.core.session

import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.status.AuthStatus

/** The signed-in user's session: where the user is, when known. */
class UserSession(var location: Location? = null) {
    /** Whether the user has signed in: the session's status, as LocationModel reads it. */
    val isAuthenticated: Boolean get() = SessionManager.getSession().status == AuthStatus.AUTHENTICATED

    class Location(val countryName: String)
}
