/*
 * Shows one tagged message view in a view group at a time.
 */
package app.ui.base.visibility

import android.view.ViewGroup
import android.widget.TextView

/** Shows a message on the current screen: one message view at a time, the newest replacing the last. */
class VisibilityManager {
    fun show(message: String, viewGroup: ViewGroup) {
        // The tag is how the newest message finds and removes the last one; every view added here
        // carries MESSAGE_TAG.
        viewGroup.findViewWithTag<TextView>(MESSAGE_TAG)?.let { viewGroup.removeView(it) }
        viewGroup.addView(TextView(viewGroup.context).apply {
            tag = MESSAGE_TAG
            text = message
        })
    }

    companion object {
        const val MESSAGE_TAG = "visibility_message"
    }
}

object VisibilityManagerFactory {
    /**
     * Builds a new, independent manager on each call.
     */
    fun create(): VisibilityManager = VisibilityManager()
}
