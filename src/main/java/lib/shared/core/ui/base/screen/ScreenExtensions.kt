/*
 * Adds session accessors and a dialog helper that reach the app and activity through the core
 * screen extensions. Each gives null or does nothing when there is no such app or activity.
 */
package lib.shared.core.ui.base.screen

import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog

val Screen<*>.sessionTracker get() = app?.sessionTracker

val Screen<*>.session get() = app?.userSession

fun Screen<*>.showDialog(dialog: CustomDialog) {
    baseActivity?.showDialog(dialog)
}

/** Runs a screen's steps on the UI thread, and only while the screen is shown. */
object ScreenTasks {
    fun run(screen: Screen<*>, task: () -> Unit) {
        // The view is checked when the task runs on the UI thread, so a task queued before the
        // view went away is skipped.
        screen.activity?.runOnUiThread { if (screen.view != null) task() }
    }
}
