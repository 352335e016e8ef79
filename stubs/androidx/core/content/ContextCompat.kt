/*
 * Stand-in for androidx core's ContextCompat: the two helpers the app calls, on the platform's
 * own Context methods.
 */
package androidx.core.content

import android.content.Context
import android.content.Intent
import android.os.Bundle

object ContextCompat {
    /**
     * Calls Context.getColor, which the platform has only from API 23; ContextCompat falls back to
     * Resources.getColor on older versions.
     */
    @JvmStatic
    fun getColor(context: Context, id: Int): Int = context.getColor(id)

    @JvmStatic
    fun startActivity(context: Context, intent: Intent, options: Bundle?) = context.startActivity(intent, options)
}
