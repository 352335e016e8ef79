/*
 * Groups the kinds of ad event; AdsTracker appends the name to its action.
 */
package media.app.core.tracking.event

/**
 * Ad playback events reported by the ads tracker.
 */
object AdEvent {
    enum class PlaybackEventType {
        Request,
        PodStart,
        Start,
        Complete,
        PodComplete,
        Error
    }
}
