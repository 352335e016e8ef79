/*
 * Shows a title-only view headed by the options toolbar title, and sets the activity title to that
 * same string on every show.
 */
package tv.floatleft.flicore.ui.menu.options

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The options page opened from the toolbar (plain form).
 */
class OptionsScreen : Screen<TitleScreenView<OptionsScreen>>() {
    override fun createView(context: Context?): TitleScreenView<OptionsScreen> = TitleScreenView(context!!, context!!.getString(R.string.options_toolbar_title))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.options_toolbar_title)
    }
}
