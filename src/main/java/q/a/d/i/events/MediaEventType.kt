/*
 * Player events that the playback tracker sends by name as actions.
 */
package q.a.d.i.events

/**
 * What the player reports to its playback tracker.
 */
object MediaEventType {
    enum class Event {
        Play,
        Pause,
        Stop,
        Complete,
        Buffered,
        AdStart,
        AdStop
    }
}
