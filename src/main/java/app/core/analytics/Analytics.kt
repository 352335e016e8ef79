/*
 * Flips a started flag and fans start or stop out to every tracker given at construction.
 */
package app.core.analytics

import android.content.Context
import tv.floatleft.flicore.session.Tracker

/**
 * Starts and stops the analytics session on every tracker. SessionManager.analytics() makes
 * one for the trackers it holds.
 */
class Analytics(private val trackers: Collection<Tracker>) {
    var started = false
        private set

    fun start(context: Context) {
        started = true
        trackers.forEach { it.start() }
    }

    fun stop() {
        // Stopping twice, or before start, does nothing; start has no such guard.
        if (!started) return
        started = false
        trackers.forEach { it.stop() }
    }
}
