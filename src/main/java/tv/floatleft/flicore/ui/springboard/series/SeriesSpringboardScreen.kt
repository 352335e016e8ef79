/*
 * A Magellan screen showing a TitleScreenView titled with the item's title, which onShow also puts
 * on the activity; with no item both are empty.
 */
package tv.floatleft.flicore.ui.springboard.series

import android.content.Context
import com.wealthfront.magellan.Screen
import app.content.model.MediaItem
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * The details page of one series (plain form).
 */
class SeriesSpringboardScreen(val content: MediaItem? = null) : Screen<TitleScreenView<SeriesSpringboardScreen>>() {
    override fun createView(context: Context?): TitleScreenView<SeriesSpringboardScreen> = TitleScreenView(context!!, content?.title ?: "")

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = content?.title ?: ""
    }
}
