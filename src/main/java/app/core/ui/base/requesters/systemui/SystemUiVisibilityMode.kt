/*
 * Fixes the allowed flag sets as sealed singletons, read back through flags().
 */
package app.core.ui.base.requesters.systemui

import android.view.View

/**
 * The system UI modes a view can ask for, as View system UI visibility flags.
 */
sealed class SystemUiVisibilityMode(private val flags: Int) {

    fun flags(): Int = flags

    object Normal : SystemUiVisibilityMode(View.SYSTEM_UI_FLAG_VISIBLE)

    /**
     * Hides the status and navigation bars over a stable layout; sticky lets a swipe show them
     * briefly.
     */
    object StickyImmersive : SystemUiVisibilityMode(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    )
}
