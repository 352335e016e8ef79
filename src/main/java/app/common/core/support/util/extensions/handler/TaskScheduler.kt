/*
 * Wraps Handler.postDelayed so Kotlin callers can pass the task as a trailing lambda.
 */
package app.common.core.support.util.extensions.handler

import android.os.Handler

object TaskScheduler {
    /** Runs task on handler's thread after delayMillis. */
    fun schedule(handler: Handler, delayMillis: Long, task: () -> Unit) {
        handler.postDelayed(task, delayMillis)
    }
}
