package lib.core.main.ui.grid

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import app.content.model.Category
import app.shared.core.ui.home.HomeView
import app.ui.rows.adapter.CategoryRowAdapter
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView

/**
 * The channels screen's view: the items of all its categories in one grid instead of rows.
 * Cell clicks and focus go to the screen as they do from the rows.
 */
open class ChannelsView(ctx: Context) : HomeView(ctx) {

    companion object {
        const val COLUMNS = 4
    }

    private val grid = CustomGridRecyclerView(ctx).apply {
        columns = COLUMNS
        layoutManager = GridLayoutManager(ctx, COLUMNS)
    }

    init {
        content.visibility = View.GONE
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun setCategories(categories: List<Category>) {
        grid.adapter = CategoryRowAdapter.CellAdapter(categories.flatMap { it.items }, 0, content)
    }

    override fun refresh() {
        grid.adapter?.notifyDataSetChanged()
    }
}
