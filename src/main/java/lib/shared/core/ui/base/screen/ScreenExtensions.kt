package lib.shared.core.ui.base.screen

import app.core.App
import app.ui.base.BaseActivity
import f.m.a.p
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog

val p<*>.baseActivity: BaseActivity? get() = activity as? BaseActivity

val p<*>.app: App? get() = activity?.application as? App

val p<*>.downloadManager get() = app?.configLoader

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
