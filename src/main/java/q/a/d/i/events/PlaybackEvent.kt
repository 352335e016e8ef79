/*
 * Playback hits for impression, play and complete; every instance reports the type
 * "PlaybackEvent".
 */
package q.a.d.i.events

/**
 * A playback hit for the JW reporter; embedRaw as in MediaEvent.
 */
open class PlaybackEvent(val playbackEventType: PlaybackEventType, val embedRaw: String = "") : BaseEvent() {

    enum class PlaybackEventType {
        Impression,
        Play,
        Complete
    }

    override fun getEventType(): String = "PlaybackEvent"
}
