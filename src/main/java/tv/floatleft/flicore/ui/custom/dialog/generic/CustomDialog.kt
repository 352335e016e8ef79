/*
 * A dialog view whose setters return the dialog itself, so calls can be chained. The message and
 * the positive button start hidden, and each appears only once it is given text. The actions are
 * stored until a click or a dismissal runs them, and the presenter field links the dialog back to
 * whatever showed it.
 */
package tv.floatleft.flicore.ui.custom.dialog.generic

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import tv.floatleft.flicore.R

/**
 * A modal dialog view: an optional message and a positive button. It is built through
 * DialogBuilder and shown by DialogPresenter. The positive button runs onPositive and closes the
 * dialog; a dialog closed any other way runs onDismiss.
 */
open class CustomDialog(context: Context) : LinearLayout(context) {
    private val messageView = TextView(context)
    private val positive = Button(context)
    private var positiveAction: (() -> Unit)? = null
    private var dismissAction: (() -> Unit)? = null
    /**
     * Set by DialogPresenter.attachView. While it is null, the positive button still runs its
     * action but removes nothing.
     */
    var presenter: DialogPresenter? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(context.resources.getColor(R.color.toolbar, null))
        setPadding(48, 48, 48, 48)
        // Being clickable makes the dialog take the touches on it, so they do not fall through to
        // the views beneath it.
        isClickable = true
        messageView.setTextColor(context.resources.getColor(R.color.text, null))
        messageView.visibility = GONE
        addView(messageView)
        positive.visibility = GONE
        positive.setOnClickListener {
            positiveAction?.invoke()
            // The dialog is taken down through remove rather than detachView, so the onDismiss
            // action does not also run after a positive press.
            presenter?.remove(this)
        }
        addView(positive)
        // Sized to its content and centred once it is added to a RelativeLayout container.
        layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                .apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
    }

    fun message(text: String): CustomDialog {
        messageView.text = text
        messageView.visibility = VISIBLE
        return this
    }

    fun positiveButton(text: String): CustomDialog {
        positive.text = text
        positive.visibility = VISIBLE
        return this
    }

    fun onPositive(action: () -> Unit): CustomDialog {
        positiveAction = action
        return this
    }

    fun onDismiss(action: () -> Unit): CustomDialog {
        dismissAction = action
        return this
    }

    /**
     * Called by DialogPresenter.detachView after the dialog has been removed; it does nothing when
     * no dismiss action was set.
     */
    fun dismissed() {
        dismissAction?.invoke()
    }
}
