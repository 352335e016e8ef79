/*
 * The setters store what the label needs, and every track or trackError call sends one hit built
 * from the current values, so those values must be set first. send is open, so subclasses can
 * change how a hit goes out.
 */
package media.app.core.tracking.tracker

import app.content.model.MediaItem
import q.a.d.i.events.MediaEventType
import tv.floatleft.flicore.session.SessionManager

/**
 * Playback analytics: keeps what is playing (title, series, duration, start and current position,
 * captions) and sends each player event as an analytics hit labelled with the session.
 */
open class AnalyticsTracker {
    private var session: PlaybackSession? = null
    private var content: MediaItem? = null
    private var title: String = ""
    private var seriesTitle: String = ""
    private var duration: Long = 0L
    private var startPosition: Long = 0L
    private var captionsEnabled = false
    var position: Long = 0L
        private set

    fun setSession(session: PlaybackSession?) {
        this.session = session
    }

    fun session(): PlaybackSession? = session

    /** Also the session's current media, which the JW hits report and CleanerService saves. */
    fun setContent(content: MediaItem?) {
        this.content = content
        SessionManager.getInstance().currentMedia = content
    }

    fun currentContent(): MediaItem? = content

    fun setContentInfo(title: String, seriesTitle: String, duration: Long) {
        this.title = title
        this.seriesTitle = seriesTitle
        this.duration = duration
    }

    fun setStartPosition(position: Long) {
        startPosition = position
    }

    fun setCaptionsEnabled(enabled: Boolean) {
        captionsEnabled = enabled
    }

    fun updatePosition(position: Long) {
        this.position = position
    }

    /**
     * Without a position, the last value given to updatePosition is used.
     */
    fun track(event: MediaEventType.Event, position: Long = this.position) {
        send(event.name, position)
    }

    fun trackError(message: String) {
        // The action is the message prefixed with "Error: ", and the hit carries the stored
        // position.
        send("Error: $message", position)
    }

    protected open fun send(action: String, position: Long) {
        // Empty titles are left out: series "Show" and title "Ep 1" at 5 s of 60 s give "Show - Ep
        // 1 @5000ms/60000ms start=0ms cc=false session=" followed by the id.
        SessionManager.event()
            .action(action)
            .label(listOf(seriesTitle, title).filter { it.isNotEmpty() }.joinToString(" - ") +
                " @${position}ms/${duration}ms start=${startPosition}ms cc=$captionsEnabled session=${session?.id ?: ""}")
            .send()
    }
}
