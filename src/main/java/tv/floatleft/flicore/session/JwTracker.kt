package tv.floatleft.flicore.session

import android.util.Log
import app.content.model.MediaItem
import q.a.d.i.analytics.JwReporter
import q.a.d.i.events.BaseEvent
import q.a.d.i.events.MediaEvent
import q.a.d.i.events.PlaybackEvent

/**
 * Sends playback and media events through JwReporter for the session's current media; other
 * events are not JW hits.
 */
class JwTracker(trackerIds: List<String>, publisher: String) : Tracker {
    private val reporter = JwReporter(trackerIds, publisher)
    private var dryRun = false

    override fun setDryRun(dryRun: Boolean) {
        this.dryRun = dryRun
    }

    override fun setLabels(labels: List<String>) {
        reporter.properties = labels
    }

    override fun track(event: BaseEvent) {
        if (dryRun) {
            Log.i(TAG, "Dry run: ${event.getEventType()} not sent")
            return
        }
        val media = SessionManager2.getInstance().currentMedia as? MediaItem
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
