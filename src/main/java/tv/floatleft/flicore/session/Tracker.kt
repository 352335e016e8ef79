/*
 * ReporterTracker holds the shared logic: track() checks the dry-run flag, then either logs the
 * event type or hands the event to the subclass's send(). Subclasses therefore see only hits that
 * are really sent. Labels go straight to the reporter's properties.
 */
package tv.floatleft.flicore.session

import android.util.Log
import q.a.d.i.analytics.TrackingReporter
import q.a.d.i.events.BaseEvent

/**
 * One analytics provider, keyed in SessionManager.trackers() by its provider name. A dry-run
 * tracker logs its hits instead of sending them.
 */
interface Tracker {
    fun setDryRun(dryRun: Boolean)
    fun setLabels(labels: List<String>)
    fun track(event: BaseEvent)
    fun start()
    fun stop()
}

/** A tracker that sends through one reporter, whose properties are the labels. */
abstract class ReporterTracker<R : TrackingReporter>(protected val reporter: R, private val tag: String) : Tracker {
    /**
     * Subclasses can read it and check it themselves for anything outside track().
     */
    protected var dryRun = false
        private set

    override fun setDryRun(dryRun: Boolean) {
        this.dryRun = dryRun
    }

    override fun setLabels(labels: List<String>) {
        reporter.properties = labels
    }

    override fun track(event: BaseEvent) {
        if (dryRun) {
            Log.i(tag, "Dry run: ${event.getEventType()} not sent")
            return
        }
        send(event)
    }

    protected abstract fun send(event: BaseEvent)
}
