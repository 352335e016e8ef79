package lib.shared.core.ui.base.screen

import f.m.a.p
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog

val p<*>.sessionTracker get() = app?.sessionTracker

val p<*>.session get() = app?.userSession

fun p<*>.showDialog(dialog: CustomDialog) {
    baseActivity?.showDialog(dialog)
}

/** Runs a screen's steps on the UI thread, and only while the screen is shown. */
object ScreenTasks {
    fun run(screen: p<*>, task: () -> Unit) {
        screen.activity?.runOnUiThread { if (screen.view != null) task() }
    }
}
