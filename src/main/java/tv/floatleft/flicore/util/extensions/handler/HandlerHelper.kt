/*
 * Wraps Handler.postDelayed for a Kotlin lambda and returns whether the runnable was queued.
 */
package tv.floatleft.flicore.util.extensions.handler

import android.os.Handler

object HandlerHelper {
    /** Runs block on handler's thread after delayMillis. */
    fun postDelayed(handler: Handler, delayMillis: Long, block: () -> Unit): Boolean =
            handler.postDelayed({ block() }, delayMillis)
}
