package app.core.ui.common.dialog.builder

import android.content.Context
import app.client.core.ui.common.dialog.alert.AlertDialogView

/** A dialog to confirm an action: title, message and confirm/cancel (setOnConfirm). */
fun createDialog(context: Context): AlertDialogView = AlertDialogView(context)
