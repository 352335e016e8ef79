/*
 * show() stores the dialog before showing it; showing another replaces the reference without
 * dismissing the earlier one.
 */
package tv.floatleft.flicore.ui

import android.app.Dialog

/**
 * Keeps the system dialog a screen has shown, so back can close it.
 */
class DialogHelper {
    private var dialog: Dialog? = null

    fun show(dialog: Dialog) {
        this.dialog = dialog
        dialog.show()
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
