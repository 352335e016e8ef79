package lib.shared.core.messaging.bus

import tv.floatleft.flicore.EventBus

/**
 * Posts [event] on the app's EventBus.
 */
fun postEvent(event: Any) = EventBus.post(event)
