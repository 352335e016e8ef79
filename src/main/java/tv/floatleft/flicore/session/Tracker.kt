package tv.floatleft.flicore.session

import q.a.d.i.events.BaseEvent

/**
 * One analytics provider, keyed in SessionManager2.trackers() by its provider name. A dry-run
 * tracker logs its hits instead of sending them.
 */
interface Tracker {
    fun setDryRun(dryRun: Boolean)
    fun setLabels(labels: List<String>)
    fun track(event: BaseEvent)
    fun start()
    fun stop()
}
