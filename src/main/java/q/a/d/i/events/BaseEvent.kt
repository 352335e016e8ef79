/*
 * The base of analytics events; each event names its type through getEventType.
 */
package q.a.d.i.events

/**
 * An analytics event that SessionManager hands to every tracker.
 */
abstract class BaseEvent {
    abstract fun getEventType(): String
}
