/*
 * A modal layout inflated into a FrameLayout, with chainable setters. Each setter returns the view
 * through apply, so calls chain, and each one looks up its child by id on every call.
 */
package app.shared.core.ui.dialog.modal.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import tv.floatleft.flicore.R

/**
 * A dialog drawn inside the screen: title, message, a text field and confirm/cancel buttons.
 */
class ModalDialogView(context: Context) : FrameLayout(context) {
    init {
        // Inflates into this view, so the lookups below search its children; the layout must
        // contain modal_title, modal_message, modal_confirm and modal_cancel.
        View.inflate(context, R.layout.modal_dialog_view, this)
    }

    fun title(text: String) = apply { findViewById<TextView>(R.id.modal_title).text = text }

    fun message(text: String) = apply { findViewById<TextView>(R.id.modal_message).text = text }

    fun confirmText(text: String) = apply { findViewById<Button>(R.id.modal_confirm).text = text }

    fun cancelText(text: String) = apply { findViewById<Button>(R.id.modal_cancel).text = text }

    /**
     * Each call replaces the button's earlier listener; nothing here removes the view on a click,
     * so the action must do that if needed.
     */
    fun onConfirm(action: () -> Unit) = apply { findViewById<Button>(R.id.modal_confirm).setOnClickListener { action() } }

    fun onCancel(action: () -> Unit) = apply { findViewById<Button>(R.id.modal_cancel).setOnClickListener { action() } }
}
