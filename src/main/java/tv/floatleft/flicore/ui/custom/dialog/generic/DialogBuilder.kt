/*
 * Entry point for building a dialog: it returns a fresh CustomDialog, which is then configured by
 * chaining calls.
 */
package tv.floatleft.flicore.ui.custom.dialog.generic

import android.content.Context

object DialogBuilder {
    fun with(context: Context): CustomDialog = CustomDialog(context)
}
