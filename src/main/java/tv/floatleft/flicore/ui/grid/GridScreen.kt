/*
 * Shows a title-only view for the grid and sets the activity title to the same string each time
 * the screen is shown.
 */
package tv.floatleft.flicore.ui.grid

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The grid of categories (plain form).
 */
class GridScreen : Screen<TitleScreenView<GridScreen>>() {
    override fun createView(context: Context?): TitleScreenView<GridScreen> = TitleScreenView(context!!, context!!.getString(R.string.grid))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.grid)
    }
}
