/*
 * Pairs a mutable location code with a live sign-in check and a pass-through that saves items with
 * the context it holds.
 */
package app.core.location

import android.content.Context
import app.content.model.MediaItem
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.status.AuthStatus

/**
 * The signed-in user's location: its code, shown on the settings page, and whether the user is
 * signed in.
 */
class LocationModel(private val context: Context, var locationCode: String = "") {

    /** The session's status, which sign-in (BaseActivity.restoreSession) and logout set. */
    val authenticated: Boolean get() = SessionManager.getSession().status == AuthStatus.AUTHENTICATED

    /**
     * Same value as authenticated, read again from SessionManager on each call.
     */
    fun isAuthenticated(): Boolean = authenticated

    /**
     * Stores the item (and its playback position) in the media database.
     */
    fun saveMedia(item: MediaItem) {
        // Uses the context given at construction.
        item.saveToDatabase(context)
    }
}
