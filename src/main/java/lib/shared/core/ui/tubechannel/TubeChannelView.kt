/*
 * Lays out a four-column grid. On each showMedia call it gives the grid a new adapter over the
 * items, with this view as the cell listener, so a cell click goes on to the screen.
 */
package lib.shared.core.ui.tubechannel

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import app.content.model.MediaItem
import app.ui.rows.adapter.CategoryRowAdapter
import app.ui.rows.listener.CellEventListener
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen

/**
 * A channel's media in a grid; a click opens the item.
 */
class TubeChannelView(ctx: Context?) : BaseScreenView<TubeChannelScreen>(ctx!!), CellEventListener {

    /**
     * A null context throws here, as it already does in the superclass constructor call.
     */
    private val grid = CustomGridRecyclerView(ctx!!).apply {
        columns = COLUMNS
        layoutManager = GridLayoutManager(ctx, COLUMNS)
    }

    /** The part the channel presenter fills. */
    val channelView: TubeChannelView
        get() = this

    init {
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showMedia(items: List<MediaItem>) {
        // The adapter is replaced on every call, so the grid shows only the latest list, and an
        // empty list clears it.
        grid.adapter = CategoryRowAdapter.CellAdapter(items, 0, this)
    }

    /**
     * Only item clicks reach the screen; the other cell events use the interface's empty defaults.
     */
    override fun onMediaItemCellClicked(content: MediaItem, index: Int) {
        screen.onMediaItemCellClicked(content, index)
    }

    companion object {
        const val COLUMNS = 4
    }
}
