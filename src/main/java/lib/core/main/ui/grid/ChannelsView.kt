/*
 * Hides the inherited row content and adds a four-column grid whose adapter reads one shared list,
 * filled with every category's items in category order. setCategories and refreshRows set the
 * requested count and rebuild that list. The scroll listener compares the count with the number of
 * categories to decide when to ask for more.
 */
package lib.core.main.ui.grid

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.model.BaseMediaItem
import app.content.model.Category
import app.shared.core.ui.home.HomeView
import app.ui.rows.adapter.CategoryRowAdapter
import q.a.d.r.home.HomeContentView
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView

/**
 * The channels screen's view: the items of all its categories in one grid instead of rows.
 * Cell clicks and focus go to the screen as they do from the rows.
 */
open class ChannelsView(ctx: Context) : HomeView(ctx) {

    companion object {
        const val COLUMNS = 4
    }

    private var categories: List<Category> = emptyList()
    private val items = mutableListOf<BaseMediaItem>()
    /** How many categories the screen has been asked to load: the first rows', then more at the grid's end. */
    private var requested = 0

    private val grid = CustomGridRecyclerView(ctx).apply {
        columns = COLUMNS
        layoutManager = GridLayoutManager(ctx, COLUMNS)
        // The adapter wraps the same items list that refresh clears and refills in place, so
        // refresh only has to notify it.
        adapter = CategoryRowAdapter.CellAdapter(items, 0, content)
        // Stopping at the grid's end asks for the next categories, as the rows do near their last.
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fires only once scrolling settles with no room left downward, and only while
                // fewer categories were requested than exist. For example, with 10 categories and
                // requested at 6 it asks for row 6.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && requested < categories.size) {
                    content.onNearLastAvailableRow(requested)
                }
            }
        })
    }

    init {
        // The row content is hidden but stays in use, because the grid still calls it to request
        // more rows.
        content.visibility = View.GONE
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun setCategories(categories: List<Category>) {
        this.categories = categories
        // A new list resets the count to the default first batch.
        requested = HomeContentView.DEFAULT_ROW_COUNT
        refresh()
    }

    override fun refresh() {
        items.clear()
        // Every category's items go in, including those of categories not yet loaded, so the grid
        // shows whatever items each category already holds.
        items.addAll(categories.flatMap { it.items })
        grid.adapter?.notifyDataSetChanged()
    }

    override fun refreshRows(startingRow: Int) {
        // The count runs to the end of the refreshed batch: starting row 6 with a refresh count of
        // 4 would give 10.
        requested = startingRow + HomeContentView.ROW_REFRESH_COUNT
        refresh()
    }
}
