/*
 * Shows the home screen as a vertical list of category carousels and forwards user actions to its
 * HomeScreen. setCategories stores the categories and builds a CategoryRowAdapter with per-row
 * heights and margins chosen by category kind. It then attaches a scroll listener that asks the
 * screen for more content at the first category with no items. Later updates either patch one item
 * in place or re-notify a range of rows. The view also toggles the no-content and offline prompts,
 * and on mobile it requests all category content again after an orientation change.
 */
package q.a.d.r.home

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.wealthfront.magellan.BaseScreenView
import kotlinx.android.synthetic.main.home_view.*
import tv.floatleft.flicore.R
import app.shared.core.config.AppConfig
import app.content.model.Category
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem
import tv.app.core.ui.base.extensions.getAuthentication
import app.ui.base.requesters.orientation.OrientationAware
import app.ui.base.requesters.orientation.OrientationRequestDelegate
import app.ui.rows.adapter.CategoryRowAdapter
import app.ui.rows.dialog.view.DialogView
import app.ui.rows.listener.CellEventListener
import tv.app.core.ui.home.contract.HomeContentCallbacks
import app.support.DeviceTypeChecker
import app.support.RowDimensions as DimensionHelper
import app.support.property.delegate.PropertyDelegates
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.home.HomeScreen

class HomeContentView(ctx: Context) : BaseScreenView<HomeScreen>(ctx), HomeContentCallbacks, CellEventListener, OrientationAware {


	/**
	 * Null when the context does not implement OrientationRequestDelegate.
	 */
	override val orientationRequestDelegate: OrientationRequestDelegate? by PropertyDelegates.delegate {
		ctx as? OrientationRequestDelegate
	}

	companion object {

		/**
		 * The default number of rows.
		 */
		const val DEFAULT_ROW_COUNT = 10

		/**
		 * Number of rows notified by [refreshRows].
		 */
		const val ROW_REFRESH_COUNT = 5
	}

	/**
	 * The list of categories to display as carousels of content on screen
	 */
	private var categories: List<Category> = emptyList()

	/**
	 * The adapter responsible for displaying content items inside carousels
	 */
	private var rowAdapter: CategoryRowAdapter? = null
	
	/**
	 * Reacts only when scrolling changes state and a first child exists. For example, item counts
	 * [5, 3, 0, 0] give a first empty row of 2, so with adapter position 1 at the top it calls
	 * onNearLastAvailableRow(2).
	 */
	private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)

            val firstChild = recyclerView.getChildAt(0)
            if (firstChild != null) {
                // NO_POSITION (-1) and the top row (0) both fail the check below, so no load is
                // requested while the list rests at its start.
                val firstItemIndex = recyclerView.getChildAdapterPosition(firstChild)
                val firstEmptyRow = findFirstEmptyRow()

                // A result of 0 means no category is empty, but an empty first category also gives
                // 0, so neither case asks for content here.
                if (firstItemIndex > 0 && firstEmptyRow != 0) {

                	this@HomeContentView.onNearLastAvailableRow(firstEmptyRow)
                }
            }
        }
	}

	var selectedFeaturedPosition: Int? = null
    var dialog: DialogView? = null
    /**
     * Null until the first orientation change on a mobile device, so the first change with a
     * non-null orientation always differs from it.
     */
    private var lastOrientation: Int? = null
    /**
     * Holds the row list's focused child as it was just before the last load request.
     */
    private var focusedView: View? = null

	/**
	 * Linear scan returning the index of the first category whose item list is empty.
	 */
	private fun findFirstEmptyRow(): Int {
		for((index, category) in categories.withIndex()) {
			if(category.items.isEmpty()) {
				return index
			}
		}
		return 0
	}

	fun refreshRows(startingRow: Int) {
		// Marks ROW_REFRESH_COUNT rows as changed, e.g. startingRow 3 covers rows 3 to 7.
		rowAdapter?.notifyItemRangeChanged(startingRow, ROW_REFRESH_COUNT)
	}

	fun isNoContentShown(): Boolean {

		// Null when the inflated layout has no such container, which counts as not shown.
		val containerNoContent: LinearLayout? = findViewById(R.id.container_no_content)

		return containerNoContent != null && containerNoContent.visibility == View.VISIBLE

	}

	/**
	 * Only the first category whose id matches the item's category is updated. Every item in it
	 * with the same id is replaced by a newly assigned list, and the whole adapter is notified
	 * even if nothing matched.
	 */
	fun updateSelectedContent(selectedContent: MediaItem) {

		// Find the category
		val category = categories.firstOrNull { it.id == selectedContent.category.id }

		// Checking if selected content is part of any category and updates content
		category?.items = category?.items.orEmpty().map { if (it.id == selectedContent.id) selectedContent else it }
		rowAdapter?.notifyDataSetChanged()
	}

	fun showNoContent() {
		findViewById<LinearLayout>(R.id.container_no_content).visibility = View.VISIBLE
		findViewById<TextView>(R.id.no_content_prompt).visibility = View.VISIBLE
	}


	/**
	 * Reuses the no-content container but hides its text prompt, so the two prompts never show
	 * together.
	 */
	fun showOfflinePrompt() {

		findViewById<LinearLayout>(R.id.container_no_content).visibility = View.VISIBLE
		findViewById<TextView>(R.id.no_content_prompt).visibility = View.GONE

		// The prompt is inflated into the container once; showing it again keeps that one.
		if (findViewById<View>(R.id.offline_prompt) == null)
			View.inflate(context, R.layout.offline_prompt, findViewById<LinearLayout>(R.id.container_no_content))
	}
	
	override val isAuthenticated: Boolean
        get() {
            // Reports false when no authentication object is available for the screen.
            val authentication = getAuthentication(screen)
            return authentication != null && authentication.isAuthenticated()
        }

    init {
        // Must run first so that rowList from home_view exists for the steps below; the cast makes
        // an Activity context mandatory.
        View.inflate(ctx, R.layout.home_view, this)
        val toolBar = (context as Activity).findViewById<Toolbar>(R.id.toolbar)
		toolBar?.setBackgroundResource(R.drawable.toolbar_background)
		initializeRows(ctx)

        // Reserves bottom space the height of one navigation menu item only when that menu is
        // enabled.
        val navButtonHeight= if (AppConfig.instance().navigationSettings().isNavigationMenuEnabled()) {
            context.resources.getDimension(R.dimen.nav_menu_item_height).toInt()
        } else {
            0
        }
        val layoutParams = (rowList.layoutParams as LinearLayout.LayoutParams).apply {
            // Replaces all four margins, leaving only the bottom one non-zero.
            setMargins(0, 0, 0, navButtonHeight)
        }
        rowList.layoutParams = layoutParams
    }

	/**
	 * Shows the content items for each [Category] provided to [setCategories] method
	 *
	 * @param categories the list of [Category]s to display as rows of carousels on screen
	 */
    override fun setCategories(categories: List<Category>) {
        this.categories = categories

        rowList.apply {

            // Each call builds a fresh layout manager and adapter, so earlier row state is
            // dropped.
            layoutManager = VerticalLinearLayoutManager(context)
			rowAdapter = CategoryRowAdapter(categories)

            // These lists are index-aligned with categories, one height and one margin per row.
            val rowHeights = mutableListOf<Int>()
            val rowMargins = mutableListOf<Int>()

            categories.forEach {
                // Cases are tried in order, so a category that is both live and featured gets live
                // dimensions.
                when {
                    it.isLive -> {
                        rowHeights.add(resources.getDimension(R.dimen.live_row_height).toInt())
                        rowMargins.add(resources.getDimension(R.dimen.live_row_bottom_margin).toInt())
                    }
                    it.isFeatured -> {
                        rowHeights.add(DimensionHelper.featuredRowHeight(context))
                        rowMargins.add(resources.getDimension(R.dimen.featured_row_bottom_margin).toInt())
                    }
                    it.isSeries() -> {
                        rowHeights.add(resources.getDimension(R.dimen.series_row_height).toInt())
                        rowMargins.add(resources.getDimension(R.dimen.series_row_bottom_margin).toInt())
                    }
                    it.isCustom() -> {
                        rowHeights.add(resources.getDimension(R.dimen.custom_row_height).toInt())
                        rowMargins.add(resources.getDimension(R.dimen.custom_row_bottom_margin).toInt())
                    }
                    else -> {
                        rowHeights.add(resources.getDimension(R.dimen.row_height).toInt())
                        rowMargins.add(resources.getDimension(R.dimen.row_bottom_margin).toInt())
                    }
                }
            }

            rowAdapter?.setRowHeights(rowHeights)
            rowAdapter?.setRowMargins(rowMargins)
            // Registering this view routes the cell callbacks below back to the screen.
            rowAdapter?.setCellEventListener(this@HomeContentView)

            adapter = rowAdapter
        }

        rowList.addOnScrollListener(scrollListener)
    }

    /**
     * Cell callbacks pass their arguments unchanged to the matching HomeScreen handler.
     */
    override fun onMediaItemCellClicked(content: MediaItem, index: Int) {
        screen.onContentSelected(content, index)
    }

    override fun onVideoItemCellClicked(content: MediaItem, index: Int) {
        screen.onVideoSelected(content, index)
    }

    override fun onGuideCellClicked(guide: Guide) {
        screen.onGuideSelected(guide)
    }

    override fun onSeriesCellClicked(series: Series) {
        screen.onSeriesSelected(series)
    }

    override fun onViewAllCellClicked(viewAll: ViewAllItem) {
        screen.onViewAllSelected(viewAll)
    }

    override fun onMediaItemCellFocused(content: MediaItem, index: Int) {
        screen.onContentFocused(content, index)
    }

    override fun onVideoItemCellFocused(content: MediaItem, index: Int) {
        screen.onVideoFocused(content, index)
    }

    override fun onSeriesCellFocused(series: Series, index: Int) {
        screen.onSeriesFocused(series, index)
    }

    override fun onNearLastAvailableRow(rowIndex: Int) {

		// Focus is captured before the screen is asked to load, while the current child still
		// holds it.
		focusedView = rowList.focusedChild

        screen.onLoadContentAt(rowIndex)
    }

	override fun onConfigurationChanged(newConfig: Configuration?) {
		super.onConfigurationChanged(newConfig)

		// Tablets and TV keep their content; only phones reload after rotation.
		if (DeviceTypeChecker.isMobileDevice(context)) {
			// A null configuration yields a null orientation, which triggers a reload only if an
			// orientation was stored before.
			if (newConfig?.orientation != lastOrientation) {
				screen.displayAllCategoriesContent()
				lastOrientation = newConfig?.orientation
			}
		}

	}

	/**
	 * Intentionally does nothing.
	 */
	fun onContentChanged(content: MediaItem?) {
	}
}
