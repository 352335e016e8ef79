/*
 * Tracks foreground or background in one field, set by explicit calls and, once attached, by the
 * memory-trim callback.
 */
package app.core

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import app.support.Visibility

/**
 * Keeps the app's visibility. Attached to the application, it also hears when the UI is hidden
 * (onTrimMemory(TRIM_MEMORY_UI_HIDDEN)) and counts that as backgrounded.
 */
class ApplicationVisibilityListener : ComponentCallbacks2 {
    /**
     * Starts as BACKGROUND, so isVisible is false until onForegrounded.
     */
    var visibility: Visibility = Visibility.BACKGROUND

    fun attach(application: Application) = application.registerComponentCallbacks(this)

    fun isVisible(): Boolean = visibility == Visibility.FOREGROUND

    fun onForegrounded() {
        visibility = Visibility.FOREGROUND
    }

    fun onBackgrounded() {
        visibility = Visibility.BACKGROUND
    }

    override fun onTrimMemory(level: Int) {
        // Other trim levels leave the visibility unchanged.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) onBackgrounded()
    }

    /**
     * Required by ComponentCallbacks2; it has no effect here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {}

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
}
