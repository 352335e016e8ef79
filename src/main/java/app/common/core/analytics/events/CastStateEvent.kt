package app.common.core.analytics.events

import q.a.d.i.events.BaseEvent

/**
 * A cast device was connected or disconnected; action names which.
 */
class CastStateEvent(val action: String) : BaseEvent() {
    override fun getEventType(): String = "CastStateEvent"
}
