/*
 * Cases are tried in order, so a hit with a page is always a screen view, whatever its action.
 * ReporterTracker checks dry run for hits; session start and stop check it here.
 */
package tv.floatleft.flicore.session

import q.a.d.i.analytics.GoogleReporter
import q.a.d.i.events.BaseEvent
import q.a.d.i.events.VideoLoadEvent

/**
 * Sends hits through GoogleReporter: a page or screen hit as a screen view, a video load as an
 * event (or an exception when it failed), any other event as an event named by its type.
 */
class GoogleTracker(trackerIds: List<String>, publisher: String) :
    ReporterTracker<GoogleReporter>(GoogleReporter(trackerIds, publisher), TAG) {

    override fun send(event: BaseEvent) {
        val page = (event as? AnalyticsHit)?.page
        when {
            // The action, when set, names the view: screenName("Home") sends ("Home", "Home"), and
            // with .action("Open") it sends ("Open", "Home").
            page != null -> reporter.sendScreenView((event as AnalyticsHit).action ?: page, page)
            // A hit without a page becomes an event, with empty screen and action when those are
            // unset.
            event is AnalyticsHit -> reporter.sendEvent(event.screen.orEmpty(), event.action.orEmpty(), event.label)
            event is VideoLoadEvent && event.withError -> reporter.sendException("${event.getEventType()}: ${event.title}", false)
            event is VideoLoadEvent -> reporter.sendEvent(event.category, event.getEventType(), event.title)
            else -> reporter.sendEvent(SessionManager.getInstance().currentScreen.orEmpty(), event.getEventType())
        }
    }

    override fun start() {
        if (!dryRun) reporter.sendSessionControl(true)
    }

    override fun stop() {
        if (!dryRun) reporter.sendSessionControl(false)
    }

    companion object {
        const val TAG = "GoogleTracker"
    }
}
