/*
 * Builds a centred vertical column with a large title line over a status line, both in the app's
 * text colour. The title is fixed when the view is created, and only the status can change
 * afterwards.
 */
package tv.floatleft.flicore.ui.base.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.wealthfront.magellan.BaseScreenView
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R

/**
 * The plain view of a screen: its title and a status line.
 */
class TitleScreenView<S : Screen<*>>(context: Context, title: String) : BaseScreenView<S>(context) {
    private val statusView = TextView(context)

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER
        column.addView(TextView(context).apply {
            text = title
            textSize = 24f
            setTextColor(context.resources.getColor(R.color.text, null))
        })
        statusView.setTextColor(context.resources.getColor(R.color.text, null))
        column.addView(statusView)
        addView(column)
    }

    /**
     * Replaces the whole status line; the title above it is left untouched.
     */
    fun setStatus(status: String) {
        statusView.text = status
    }
}
