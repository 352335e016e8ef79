package tv.floatleft.flicore.ui.secondhomescreen

import android.content.Context
import f.m.a.p
import app.content.model.MediaItem
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The home page of one item or category (plain form).
 */
class SecondHomeScreen(val item: MediaItem? = null, val fromScreen: String = "") : p<TitleScreenView<SecondHomeScreen>>() {
    override fun createView(context: Context?): TitleScreenView<SecondHomeScreen> = TitleScreenView(context!!, item?.title ?: context!!.getString(R.string.home))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = item?.title ?: context!!.getString(R.string.home)
    }
}
