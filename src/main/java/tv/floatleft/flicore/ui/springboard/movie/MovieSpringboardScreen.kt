package tv.floatleft.flicore.ui.springboard.movie

import android.content.Context
import f.m.a.p
import app.content.model.MediaItem
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The details page of one movie (plain form).
 */
class MovieSpringboardScreen(val content: MediaItem, val fromScreen: String = "", val menuContent: Any? = null) : p<TitleScreenView<MovieSpringboardScreen>>() {
    override fun createView(context: Context?): TitleScreenView<MovieSpringboardScreen> = TitleScreenView(context!!, content.title)

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = content.title
    }
}
