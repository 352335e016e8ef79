/*
 * Keeps the shown dialogs in a list in the order they were attached, mirroring the children added
 * to the container, so the last entry is always the top dialog.
 */
package tv.floatleft.flicore.ui.custom.dialog.generic

import android.app.Activity
import android.view.ViewGroup

/**
 * Shows dialogs in the activity's dialog container, the newest on top. detachView closes the top
 * one as a dismissal; dismissAll closes them all.
 */
class DialogPresenter(private val activity: Activity, private val container: ViewGroup) {
    private val dialogs = mutableListOf<CustomDialog>()

    fun attachView(dialog: CustomDialog) {
        dialog.presenter = this
        dialogs.add(dialog)
        container.addView(dialog)
    }

    /**
     * True while at least one dialog is in the list.
     */
    fun isShowing(): Boolean = dialogs.isNotEmpty()

    fun detachView() {
        dialogs.lastOrNull()?.let {
            remove(it)
            it.dismissed()
        }
    }

    fun dismissAll() {
        // Each pass closes the last dialog and shortens the list by one, so the loop ends, and
        // every dialog's onDismiss runs, newest first.
        while (dialogs.isNotEmpty()) detachView()
    }

    /**
     * Removes the dialog without running its onDismiss; the positive button closes dialogs this
     * way.
     */
    fun remove(dialog: CustomDialog) {
        dialogs.remove(dialog)
        container.removeView(dialog)
    }
}
