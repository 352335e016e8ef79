/*
 * Shows a title-only view for the guide and sets the activity title to the same string on every
 * show; the guide it is built with is kept as a property.
 */
package tv.floatleft.flicore.ui.guide

import android.content.Context
import com.wealthfront.magellan.Screen
import app.content.model.Guide
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The programme guide (plain form).
 */
class GuideScreen(val guide: Guide) : Screen<TitleScreenView<GuideScreen>>() {
    override fun createView(context: Context?): TitleScreenView<GuideScreen> = TitleScreenView(context!!, context!!.getString(R.string.guide))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.guide)
    }
}
