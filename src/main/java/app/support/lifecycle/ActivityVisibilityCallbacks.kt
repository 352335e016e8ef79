/*
 * Registered as application lifecycle callbacks, it turns each activity's start and stop into
 * app-wide foreground and background signals. It only calls the controller; setting visibility is
 * left to the controller.
 */
package app.support.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities: the first one started foregrounds the controller, the last one
 * stopped backgrounds it.
 */
class ActivityVisibilityCallbacks(private val controller: VisibilityController) : Application.ActivityLifecycleCallbacks {
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // Post-increment compares the old count, so only the step from 0 to 1 foregrounds.
        if (started++ == 0) controller.onForegrounded()
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps a stray stop from making the count negative. Example: start A, start B,
        // stop A leaves one started, so the app stays in the foreground.
        if (started > 0 && --started == 0) controller.onBackgrounded()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
