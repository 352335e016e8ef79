/*
 * Returns a new AlertDialog on each call, and its setters return the dialog so calls can be
 * chained. The title and message are inserted at the top of the CustomDialog's layout, ahead of
 * its own children. The positive button and its action are handed to CustomDialog.
 */
package lib.shared.core.ui.widget.dialog.alert

import android.content.Context
import android.widget.Button
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog

/**
 * Builds the app's alert dialogs: a title, a message, a positive button that runs its action and
 * a negative one that only closes the dialog.
 */
object DialogFactory {

    fun createDialog(context: Context): AlertDialog = AlertDialog(context)

    class AlertDialog(context: Context) : CustomDialog(context) {

        private val title = TextView(context)
        private val message = TextView(context)
        private val negative = Button(context)

        init {
            listOf(title, message).forEachIndexed { index, text ->
                text.setTextColor(context.resources.getColor(R.color.prompt_text, null))
                text.setPadding(0, 0, 0, 24)
                // Indexes 0 and 1 put the title above the message, both ahead of whatever the base
                // dialog already holds.
                addView(text, index)
            }
            // The negative button stays hidden until setNegativeButton gives it text.
            negative.visibility = GONE
            negative.setOnClickListener {
                // When presenter is null the click does nothing.
                presenter?.remove(this)
            }
            addView(negative)
        }

        fun setTitle(text: String?): AlertDialog = apply {
            title.text = text
            // Null or empty text hides the title so it leaves no padded gap; the message has no
            // such check.
            title.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
        }

        fun setMessage(text: String?): AlertDialog = apply { message.text = text }

        fun setPositiveButton(text: String): AlertDialog = apply { positiveButton(text) }

        fun setOnPositive(action: () -> Unit): AlertDialog = apply { onPositive(action) }

        fun setNegativeButton(text: String): AlertDialog = apply {
            negative.text = text
            negative.visibility = VISIBLE
        }
    }
}
