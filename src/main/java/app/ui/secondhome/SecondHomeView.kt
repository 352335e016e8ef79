/*
 * Shows a vertical list of category rows for a second home screen and passes cell clicks and focus
 * changes on to the owning SecondHomeScreen. setCategories builds a CategoryRowAdapter, gives each
 * row a height and bottom margin chosen by its category kind, and attaches a scroll listener. When
 * scrolling stops away from the top, the listener finds the first category with no items and asks
 * the screen to load content there; refreshRows then redraws a block of rows from that point. The
 * categories list is read by the listener, findFirstEmptyRow and updateSelectedContent, and stays
 * empty until setCategories runs.
 */
package app.ui.secondhome

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import tv.floatleft.flicore.R
import app.config.getSection
import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem
import app.support.RowDimensions
import app.support.property.delegate.PropertyDelegates
import app.ui.base.requesters.orientation.OrientationAware
import app.ui.base.requesters.orientation.OrientationRequestDelegate
import app.ui.base.session.SessionLookup
import app.ui.menu.MenuDelegate
import app.ui.rows.adapter.CategoryRowAdapter
import app.ui.rows.dialog.view.DialogView
import app.ui.rows.listener.CellEventListener
import app.launch.view.LaunchView
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

class SecondHomeView(ctx: Context, menuDelegate: MenuDelegate) : BaseScreenView<SecondHomeScreen>(ctx),
    LaunchView, CellEventListener, OrientationAware {
  companion object {
    const val DEFAULT_ROW_LIMIT = 10
    /**
     * refreshRows redraws this many rows from the index it is given; for example, index 12 redraws
     * rows 12 through 16.
     */
    const val ROWS_PER_REFRESH = 5
  }

  /**
   * Resolved lazily from the context, and null when the context does not implement
   * OrientationRequestDelegate.
   */
  override val orientationRequestDelegate: OrientationRequestDelegate?
      by PropertyDelegates.lazyValue { ctx as? OrientationRequestDelegate }

  private var rowAdapter: CategoryRowAdapter? = null
  var dialog: DialogView? = null
  private var focusedRowView: View? = null

  /**
   * Holds the categories in row order, so that row indexes and category ids can be looked up after
   * setCategories.
   */
  private  var categories = emptyList<Category>()

  init {

    View.inflate(ctx, R.layout.second_home_view, this)

    // The toolbar is found in the host Activity's layout, not in this view, so the context must be
    // an Activity or this cast throws.
    val toolbar = (getContext() as Activity).findViewById<Toolbar?>(R.id.toolbar)
    toolbar?.setBackgroundResource(R.drawable.toolbar_background)

    initToolbar(ctx)

    // The row list gets a bottom margin of one navigation item height when the menu sits at the
    // bottom, and no margin otherwise.
    val hasBottomMenu = getSection().navigationMenu().isBottomMenu()
    val bottomMenuHeight = if (hasBottomMenu) {
      ctx.resources.getDimension(R.dimen.nav_menu_item_height).toInt()
    } else {
      0
    }
    val rowList = findViewById<CustomRecyclerView>(R.id.rowList)
    // The cast requires the row list's parent to be a LinearLayout.
    val params = rowList.layoutParams as LinearLayout.LayoutParams
    params.setMargins(0, 0, 0, bottomMenuHeight)
    rowList.layoutParams = params
  }

  /**
   * Returns false when no session is found for the screen.
   */
  fun isAuthenticated() = SessionLookup.findSession(screen)?.isAuthenticated() ?: false


  override fun setCategories(categories: List<Category>) {
    this.categories = categories

    val recyclerView: RecyclerView? = findViewById<RecyclerView>(R.id.rowList)
    recyclerView?.layoutManager = VerticalLinearLayoutManager(context)
    rowAdapter = CategoryRowAdapter(categories)


    val rowHeights = mutableListOf<Int>()
    val bottomSpacing = mutableListOf<Int>()
    // The branch order decides the kind, so a category that is both live and featured gets live
    // dimensions. Each category adds exactly one entry to each list, so entry i matches row i.
    categories.forEach { category ->
      when {
        category.isLive -> {
          rowHeights += resources.getDimension(R.dimen.live_row_height).toInt()
          bottomSpacing += resources.getDimension(R.dimen.live_row_bottom_margin).toInt()
        }
        category.isFeatured -> {
          rowHeights += RowDimensions.featuredRowHeight(context)
          bottomSpacing += resources.getDimension(R.dimen.featured_row_bottom_margin).toInt()
        }
        category.isSeries() -> {
          rowHeights += resources.getDimension(R.dimen.series_row_height).toInt()
          bottomSpacing += resources.getDimension(R.dimen.series_row_bottom_margin).toInt()
        }
        category.isCustom() -> {
          rowHeights += resources.getDimension(R.dimen.custom_row_height).toInt()
          bottomSpacing += resources.getDimension(R.dimen.custom_row_bottom_margin).toInt()
        }
        else -> {
          rowHeights += resources.getDimension(R.dimen.row_height).toInt()
          bottomSpacing += resources.getDimension(R.dimen.row_bottom_margin).toInt()
        }
      }
    }

    rowAdapter?.setRowHeights(rowHeights)
    rowAdapter?.setRowMargins(bottomSpacing)
    rowAdapter?.setCellEventListener(this)
    findViewById<CustomRecyclerView>(R.id.rowList).adapter = rowAdapter
    findViewById<CustomRecyclerView>(R.id.rowList)
        .addOnScrollListener(scrollListener)
  }

  fun onDetachedFromScreen() {
  }

override  fun refreshRows(index: Int) {
  // The count is fixed, so a range that runs past the end of the list is still requested.
  rowAdapter?.notifyItemRangeChanged(index, ROWS_PER_REFRESH)
    }

  fun isNoContentVisible() =
      findViewById<LinearLayout?>(R.id.container_no_content)?.visibility == View.VISIBLE

  fun showNoContentPrompt() {
    findViewById<LinearLayout>(R.id.container_no_content).visibility = View.VISIBLE
    findViewById<TextView>(R.id.no_content_prompt).visibility = View.VISIBLE
  }

  fun showOfflinePrompt() {
    findViewById<LinearLayout>(R.id.container_no_content).visibility = View.VISIBLE
    // Offline mode keeps the container visible but hides the no-content text in favour of the
    // offline prompt.
    findViewById<TextView>(R.id.no_content_prompt).visibility = View.GONE
    // The prompt is inflated once; showing it again keeps that one.
    if (findViewById<View>(R.id.offline_prompt) == null)
      View.inflate(context, R.layout.offline_prompt,
          findViewById<LinearLayout>(R.id.container_no_content))
  }

  override fun showVideo(mediaItem: MediaItem?) {
  }

  override fun onViewAllCellClicked(viewAll: ViewAllItem) {
    screen.onViewAllSelected(viewAll)
  }

  override fun onSeriesCellClicked(series: Series) {
    screen.onSeriesSelected(series)
  }

  override fun onMediaItemCellClicked(content: MediaItem, rowIndex: Int) {
    screen.onContentSelected(content, rowIndex)
  }

  override fun onSeriesCellFocused(series: Series, rowIndex: Int) {
    screen.onSeriesFocused(series, rowIndex)
  }

  override fun onMediaItemCellFocused(content: MediaItem, rowIndex: Int) {
    screen.onContentFocused(content, rowIndex)
  }

  override fun onVideoItemCellClicked(content: MediaItem, rowIndex: Int) {
    screen.onVideoSelected(content, rowIndex)
  }

  override fun onVideoItemCellFocused(content: MediaItem, rowIndex: Int) {
    screen.onVideoFocused(content, rowIndex)
  }

  override fun onGuideCellClicked(guide: Guide) {
    screen.onGuideSelected(guide)
  }

  override fun onNearLastAvailableRow(rowIndex: Int) {
    // Records the list's focused child, which is null if none has focus, before asking the screen
    // to load content at rowIndex.
    focusedRowView = findViewById<CustomRecyclerView>(R.id.rowList).focusedChild
    screen.onLoadContentAt(rowIndex)
  }


   private val scrollListener = object : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
      super.onScrollStateChanged(recyclerView, newState)
      // Nothing is done while the list has no laid-out children.
      val topVisibleRow = recyclerView.getChildAt(0) ?: return
      val position = recyclerView.getChildAdapterPosition(topVisibleRow)
      val firstUnpopulatedRowIndex = findFirstEmptyRow()

      // Loading starts only when the top visible row is not the first adapter row. For example,
      // with the top row at position 3 and the first empty category at index 7, this calls
      // onNearLastAvailableRow(7).
      if (position > 0) {
        // A result of 0 covers two cases: all rows have items, or the first category is empty. In
        // both cases no load is requested from here.
        if (firstUnpopulatedRowIndex == 0) {
          // all rows are populated
          return
        }
        onNearLastAvailableRow(firstUnpopulatedRowIndex)
      }
    }
  }

   /**
    * Scans the categories in order and returns the index of the first one with no items, or 0 when
    * there is none or the list is empty.
    */
   private fun findFirstEmptyRow(): Int {
    categories.forEachIndexed { index, category ->
      if (category.items.isEmpty()) {
        return index
      }
    }

    return 0
  }


  fun updateSelectedContent(selectedContent: MediaItem) {
    // The category is matched by id, and if none matches, only the adapter refresh happens.
    // notifyDataSetChanged rebinds every row, not just the updated one.
    val categoryToUpdate: Category? = categories.find { it.id == selectedContent.category.id }
    categoryToUpdate?.selectedContent = selectedContent
    rowAdapter?.notifyDataSetChanged()
  }

}
