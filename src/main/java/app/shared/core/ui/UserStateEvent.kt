/*
 * An event carrying a sign-in flag, reported with the type "UserState".
 */
package app.shared.core.ui

import q.a.d.i.events.BaseEvent

/**
 * Tracks whether the user looking at a screen is signed in.
 */
class UserStateEvent(val isAuthenticated: Boolean) : BaseEvent() {
    override fun getEventType(): String = "UserState"
}
