/*
 * Shows a title-only view for search and sets the activity title to the same string each time the
 * screen is shown.
 */
package tv.floatleft.flicore.ui.search

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * Search (plain form).
 */
class SearchScreen : Screen<TitleScreenView<SearchScreen>>() {
    override fun createView(context: Context?): TitleScreenView<SearchScreen> = TitleScreenView(context!!, context!!.getString(R.string.search))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.search)
    }
}
