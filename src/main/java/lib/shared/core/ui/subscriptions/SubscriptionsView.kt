/*
 * Shows channels in a four-column grid whose adapter is rebuilt on each showChannels call. The
 * view is its own cell listener and forwards item clicks to the screen. The adapter's extra lambda
 * hands the long-clicked channel to the screen's unsubscribe.
 */
package lib.shared.core.ui.subscriptions

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import app.content.model.MediaItem
import app.ui.rows.adapter.CategoryRowAdapter
import app.ui.rows.listener.CellEventListener
import com.wealthfront.magellan.BaseScreenView
import lib.shared.core.data.model.Channel
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen

/**
 * The subscribed channels in a grid: a click opens the channel, a long click asks to unsubscribe.
 */
class SubscriptionsView(ctx: Context) : BaseScreenView<SubscriptionsScreen>(ctx), CellEventListener {

    private val grid = CustomGridRecyclerView(ctx).apply {
        columns = COLUMNS
        layoutManager = GridLayoutManager(ctx, COLUMNS)
    }

    /** The part the subscriptions presenter fills. */
    val subscriptionsView: SubscriptionsView
        get() = this

    init {
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showChannels(channels: List<Channel>) {
        // Each call replaces the old adapter with a new one, so the grid shows exactly the list
        // passed in, and an empty list shows an empty grid.
        grid.adapter = CategoryRowAdapter.CellAdapter(channels, 0, this) { screen.unsubscribe(it) }
    }

    /**
     * Only item clicks are forwarded; other cell events fall to the interface's empty defaults.
     */
    override fun onMediaItemCellClicked(content: MediaItem, index: Int) {
        screen.onMediaItemCellClicked(content, index)
    }

    companion object {
        const val COLUMNS = 4
    }
}
