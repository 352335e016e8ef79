/*
 * Service that acts only when the app's task is removed: it saves the session's current media,
 * stops analytics, clears that media and stops itself after a delay. Starting it only logs, and it
 * cannot be bound.
 */
package tv.floatleft.flicore.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import app.core.App
import app.content.model.MediaItem
import tv.floatleft.flicore.session.SessionManager
import app.debug.log.logToLogcat
import app.common.core.support.util.extensions.handler.TaskScheduler

class CleanerService : Service() {
    companion object {
        const val LOG_TAG = "CleanerService"
    }

    override fun onDestroy() {
        super.onDestroy()
        "Service Destroyed".logToLogcat(LOG_TAG)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        "Service Started".logToLogcat(LOG_TAG)
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        "Task Removed".logToLogcat(LOG_TAG)
        val app = application as? App
        SessionManager.getInstance().currentMedia?.let {
            // The cast is unchecked, so currentMedia must be a MediaItem or this throws
            // ClassCastException.
            app?.locationModel?.saveMedia(it as MediaItem)
            app?.analytics?.stop()
            SessionManager.getInstance().currentMedia = null
        }
        // Stops the service 3000 ms later through a Handler on the current thread's looper.
        TaskScheduler.schedule(Handler(), 3000) {
            stopSelf()
        }
    }
}
