/*
 * Keeps both values only in process memory in a singleton, so they start null in every new process
 * until set again.
 */
package app.sdk.core.user

import app.content.model.Screen

/**
 * The signed-in user's id, set at sign-in and cleared at sign-out, and the app's screen when the
 * account page was last shown.
 */
object UserStore {
    private var userId: String? = null
    private var screen: Screen? = null

    fun getUserId(): String? = userId

    fun setUserId(id: String?) {
        userId = id
    }

    fun setScreen(screen: Screen?) {
        this.screen = screen
    }
}
