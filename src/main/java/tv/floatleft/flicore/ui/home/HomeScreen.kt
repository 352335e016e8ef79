package tv.floatleft.flicore.ui.home

import android.content.Context
import app.content.model.MediaItem
import f.m.a.p
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The home page (plain form): its title and the live status of the media now on air.
 */
open class HomeScreen : p<TitleScreenView<HomeScreen>>() {
    override fun createView(context: Context?): TitleScreenView<HomeScreen> =
            TitleScreenView(context!!, context.getString(R.string.home))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context?.getString(R.string.home)
    }

    /** Shows whether media is on air, and which. */
    fun setLiveStatus(media: MediaItem?) {
        val live = media?.isLive == true
        view?.setStatus(if (live) activity.getString(R.string.live) + ": " + media!!.title else "")
    }
}
