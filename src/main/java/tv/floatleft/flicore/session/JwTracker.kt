/*
 * Pairs each playback or media event with SessionManager's current media, which is null when none
 * is set or it is not a MediaItem. Other event types are dropped silently, and start and stop do
 * nothing.
 */
package tv.floatleft.flicore.session

import app.content.model.MediaItem
import q.a.d.i.analytics.JwReporter
import q.a.d.i.events.BaseEvent
import q.a.d.i.events.MediaEvent
import q.a.d.i.events.PlaybackEvent

/**
 * Sends playback and media events through JwReporter for the session's current media; other
 * events are not JW hits.
 */
class JwTracker(trackerIds: List<String>, publisher: String) :
    ReporterTracker<JwReporter>(JwReporter(trackerIds, publisher), TAG) {

    override fun send(event: BaseEvent) {
        val media = SessionManager.getInstance().currentMedia as? MediaItem
        when (event) {
            is PlaybackEvent -> reporter.trackEvent(event, media)
            is MediaEvent -> reporter.trackMediaEvent(event, media)
        }
    }

    override fun start() {}

    override fun stop() {}

    companion object {
        const val TAG = "JwTracker"
    }
}
