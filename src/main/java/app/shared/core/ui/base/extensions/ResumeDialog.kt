/*
 * Shows a two-button confirm dialog on the screen's activity and passes the viewer's choice to the
 * callback through ResumeConfirmAction and ResumeCancelAction.
 */
package app.shared.core.ui.base.extensions

import app.client.core.ui.common.dialog.alert.confirmDialog
import app.movie.springboard.ResumeCancelAction
import app.movie.springboard.ResumeConfirmAction
import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.baseActivity
import tv.floatleft.flicore.R

/** Asks whether to resume from the stored position: resume gives true, start over false. */
fun Screen<*>.showResumeDialog(callback: (resume: Boolean) -> Unit) {
    // With no activity the dialog is skipped and the callback never runs, so callers must not wait
    // on it.
    val host = baseActivity ?: return
    host.confirmDialog()
        .positiveText(host.getString(R.string.resume_confirm))
        .onPositiveClick(ResumeConfirmAction(callback))
        .negativeText(host.getString(R.string.resume_cancel))
        .onNegativeClick(ResumeCancelAction(callback))
        .let(host::showDialog)
}
