/*
 * An event whose type string is "SessionState" and which carries whether the session is active.
 */
package lib.core.main.events.model

import q.a.d.i.events.BaseEvent

/**
 * Tracks whether a session (of loading the screen's content) is still running.
 */
class SessionStateEvent(val isActive: Boolean) : BaseEvent() {
    override fun getEventType(): String = "SessionState"
}
