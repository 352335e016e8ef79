/*
 * Binds a fixed category list to a vertical list of rows, each holding its own nested
 * CustomRecyclerView of cells. The height and margin lists are optional and matched to rows by
 * index. Cell events go to one CellEventListener, tagged with the row's index. The nested
 * CellAdapter sends clicks and focus on by item kind, and the layout manager is picked per row as
 * live, featured or plain.
 */
package app.ui.rows.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem
import app.ui.rows.listener.CellEventListener
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.custom.adapters.FeaturedLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.HorizontalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.LiveLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

/**
 * One row a category: its title over a horizontal list of its items. Row i takes the height and
 * bottom margin at index i of the lists given; cell clicks and focus go to the listener with the
 * row's index.
 */
class CategoryRowAdapter(private val categories: List<Category>) : RecyclerView.Adapter<CategoryRowAdapter.RowHolder>() {

    /**
     * Read only at bind time, and setting them does not rebind rows, so set them before the rows
     * are shown.
     */
    private var rowHeights: List<Int> = emptyList()
    private var rowMargins: List<Int> = emptyList()
    /**
     * Handed to each row's CellAdapter at bind; rows bound earlier keep the listener they got.
     */
    private var cellEventListener: CellEventListener? = null

    fun setRowHeights(heights: List<Int>) {
        rowHeights = heights
    }

    fun setRowMargins(margins: List<Int>) {
        rowMargins = margins
    }

    fun setCellEventListener(listener: CellEventListener) {
        cellEventListener = listener
    }

    /**
     * The category list is fixed at construction, so the row count changes only with a new
     * adapter.
     */
    override fun getItemCount(): Int = categories.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_row, parent, false), parent as? CustomRecyclerView)

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val category = categories[position]
        // Reuses the inflated params when they carry margins; otherwise builds full-width,
        // wrap-height ones.
        val params = holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Rows past the end of a list keep the layout's height and get a margin of 0. Example:
        // with heights [300], row 1 keeps its own height.
        rowHeights.getOrNull(position)?.let { params.height = it }
        params.bottomMargin = rowMargins.getOrNull(position) ?: 0
        holder.itemView.layoutParams = params
        holder.title.text = category.title

        val context = holder.itemView.context
        // Live rows first, as the views size them: a live row that is also featured is a live row.
        // The featured row auto-scrolls while the rows list it sits in is at its top.
        holder.cells.verticalContainer = null
        // Holders are recycled, so the container was cleared just above; only the featured branch
        // sets it again.
        holder.cells.layoutManager = when {
            category.isLive -> LiveLayoutManager(context)
            category.isFeatured -> FeaturedLayoutManager(context).also { holder.cells.verticalContainer = holder.rows }
            else -> HorizontalLinearLayoutManager(context)
        }
        // A new CellAdapter on each bind, carrying this row's position as rowIndex.
        holder.cells.adapter = CellAdapter(category.items, position, cellEventListener)
        // Auto-scroll is on only for a featured, non-live row whose parent was a
        // CustomRecyclerView.
        holder.cells.autoScrollEnabled = holder.cells.verticalContainer != null
    }

    class RowHolder(view: View, val rows: CustomRecyclerView?) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.row_title)
        val cells: CustomRecyclerView = view.findViewById(R.id.row_cells)
    }

    /**
     * The cells of one row (or of a grid): each shows its item's title and reports its clicks and
     * focus by the item's kind, with [rowIndex]; a long click goes to [onLongClick] when given.
     */
    class CellAdapter(
        private val items: List<BaseMediaItem>,
        private val rowIndex: Int,
        private val listener: CellEventListener?,
        private val onLongClick: ((BaseMediaItem) -> Unit)? = null
    ) : RecyclerView.Adapter<CellHolder>() {

        /**
         * The item list is fixed at construction.
         */
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellHolder =
            CellHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_cell, parent, false))

        override fun onBindViewHolder(holder: CellHolder, position: Int) {
            // The row_cell layout's root must be a TextView, or the cast below throws
            // ClassCastException.
            val item = items[position]
            (holder.itemView as TextView).text = item.title
            holder.itemView.setOnClickListener { onClicked(item) }
            // Returning true consumes the long press, so no click follows it.
            onLongClick?.let { action -> holder.itemView.setOnLongClickListener { action(item); true } }
            // Only gaining focus is reported; losing it is ignored.
            holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocused(item) }
        }

        private fun onClicked(item: BaseMediaItem) {
            // Without a listener, clicks do nothing.
            val listener = listener ?: return
            // Branches are tried in order, and any other item kind is ignored.
            when (item) {
                is Series -> listener.onSeriesCellClicked(item)
                is ViewAllItem -> listener.onViewAllCellClicked(item)
                is Guide -> listener.onGuideCellClicked(item)
                // A live item plays; any other opens its details.
                is MediaItem -> if (item.isLive) listener.onVideoItemCellClicked(item, rowIndex)
                    else listener.onMediaItemCellClicked(item, rowIndex)
            }
        }

        private fun onFocused(item: BaseMediaItem) {
            val listener = listener ?: return
            // Only Series and MediaItem cells report focus; ViewAllItem and Guide cells report
            // nothing.
            when (item) {
                is Series -> listener.onSeriesCellFocused(item, rowIndex)
                is MediaItem -> if (item.isLive) listener.onVideoItemCellFocused(item, rowIndex)
                    else listener.onMediaItemCellFocused(item, rowIndex)
            }
        }
    }

    /**
     * Holds only the cell view; binding reads it through itemView.
     */
    class CellHolder(view: View) : RecyclerView.ViewHolder(view)
}
