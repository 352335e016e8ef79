/*
 * A spinner above a loading label. Showing it makes it visible and raises it above its siblings,
 * and hiding it takes it out of the layout altogether.
 */
package tv.floatleft.flicore.ui.custom.dialog.loading

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import tv.floatleft.flicore.R

/**
 * The loading indicator laid over the screens: a spinner and a line of text.
 */
class LoadingDialog(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
        addView(ProgressBar(context))
        addView(TextView(context).apply {
            setText(R.string.loading)
            setTextColor(context.resources.getColor(R.color.text, null))
        })
    }

    fun show() {
        visibility = VISIBLE
        // Raising it matters because siblings added after it would otherwise be drawn on top.
        bringToFront()
    }

    fun hide() {
        visibility = GONE
    }
}
