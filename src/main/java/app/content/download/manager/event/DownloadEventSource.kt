/*
 * Hops onto the main looper before posting, whatever thread calls complete.
 */
package app.content.download.manager.event

import android.app.Application
import android.os.Handler
import android.os.Looper
import tv.floatleft.flicore.EventBus

/** The config loader's events: posted on the EventBus from the main thread, where listeners touch views. */
class DownloadEventSource(val application: Application) {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun complete() {
        // Always posts true; nothing here sends a false event.
        mainHandler.post { EventBus.post(DownloadCompleteEvent(true)) }
    }
}
