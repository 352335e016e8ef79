package app.ui.secondhome

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import tv.floatleft.flicore.R

/**
 * Shows the activity's toolbar over the second home rows.
 */
internal fun SecondHomeView.initToolbar(ctx: Context) {
    (ctx as? Activity)?.findViewById<Toolbar?>(R.id.toolbar)?.visibility = View.VISIBLE
}
