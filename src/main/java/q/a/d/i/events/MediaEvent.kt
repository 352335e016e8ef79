/*
 * Media hits: mediaEventType gives the kind, and MediaProgressType carries the current time,
 * duration and total. ResumePrompt objects always use the Event kind and report their own type
 * name instead of "MediaEvent".
 */
package q.a.d.i.events

/**
 * A media hit for the JW reporter. embedRaw is the raw embed id; the reporter sanitises it and
 * cuts it to 12 characters.
 */
open class MediaEvent(val mediaEventType: MediaEventType, val embedRaw: String = "") : BaseEvent() {

    sealed class MediaEventType {
        object Event : MediaEventType()
        object Session : MediaEventType()
        class MediaProgressType(val currentTime: Long, val duration: Long, val total: Long) : MediaEventType()
    }

    /** The answer to the resume dialog, sent as an event hit. */
    sealed class ResumePrompt(val accepted: Boolean) : MediaEvent(MediaEventType.Event) {
        object Accepted : ResumePrompt(true)
        object Declined : ResumePrompt(false)

        override fun getEventType(): String = if (accepted) "ResumePromptAccepted" else "ResumePromptDeclined"
    }

    override fun getEventType(): String = "MediaEvent"
}
