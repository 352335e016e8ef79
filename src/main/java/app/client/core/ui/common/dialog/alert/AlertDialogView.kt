/*
 * A chainable dialog builder over CustomDialog: each setter returns the dialog itself, so calls
 * can be strung together. The title and message views start hidden and show only when given
 * non-empty text. The positive button is set up through CustomDialog, while the negative button is
 * this class's own view, hidden until it gets text.
 */
package app.client.core.ui.common.dialog.alert

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog

/**
 * An alert or confirmation: a title and message over the dialog's positive button, and a negative
 * button that runs its own action and closes the dialog.
 */
class AlertDialogView(context: Context) : CustomDialog(context) {
    private val titleView = TextView(context)
    private val textView = TextView(context)
    private val negative = Button(context)
    private var negativeAction: (() -> Unit)? = null

    init {
        // Indices 0 and 1 place the title, then the message, ahead of any views CustomDialog
        // already holds.
        listOf(titleView, textView).forEachIndexed { index, view ->
            view.setTextColor(context.resources.getColor(R.color.text, null))
            view.visibility = View.GONE
            addView(view, index)
        }
        negative.visibility = View.GONE
        negative.setOnClickListener {
            // The negative action runs before the dialog is removed. With no action set, a tap
            // only closes the dialog, and without a presenter nothing closes.
            negativeAction?.invoke()
            presenter?.remove(this)
        }
        addView(negative)
    }

    fun title(text: String?) = apply {
        titleView.text = text
        titleView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Java callers see this method as messageText.
     */
    @JvmName("messageText")
    fun message(text: String?) = apply {
        textView.text = text
        textView.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * A null label becomes an empty one.
     */
    fun positiveText(text: String?) = apply { positiveButton(text ?: "") }

    fun onPositiveClick(action: () -> Unit) = apply { onPositive(action) }

    fun negativeText(text: String?) = apply {
        negative.text = text
        // Only this makes the negative button appear; onNegativeClick alone leaves it hidden.
        negative.visibility = View.VISIBLE
    }

    fun onNegativeClick(action: () -> Unit) = apply { negativeAction = action }

    fun setTitle(text: String?) = title(text)

    fun setMessage(text: String?) = message(text)

    /** A confirm button running [action], and a cancel button that only closes. */
    fun setOnConfirm(action: () -> Unit) = positiveText(context.getString(R.string.confirm))
        .onPositiveClick(action)
        .negativeText(context.getString(R.string.cancel))
}

/** A confirmation with positive and negative choices. */
fun Context.confirmDialog(): AlertDialogView = AlertDialogView(this)

/** An error notice; its positive button acknowledges it. */
fun Context.errorDialog(): AlertDialogView = AlertDialogView(this)
