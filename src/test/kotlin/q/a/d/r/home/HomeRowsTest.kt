/*
 * Exercises HomeContentView in a plain Activity with a RecordingScreen attached, so every callback
 * from the rows is logged as a string, in order. Categories are built from a type, live and
 * featured flags and an item count. layout measures and places the view at 1080 pixels wide and a
 * chosen height, which creates the row views the tests read. Rows are read from rowList by
 * position and their cells from each row's row_cells RecyclerView. Drags are dispatched straight
 * to rowList as touch events.
 */
package q.a.d.r.home

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.content.model.Category
import app.content.model.MediaItem
import app.support.RowDimensions
import kotlinx.android.synthetic.main.home_view.rowList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.home.HomeScreen

/** The home rows (HomeContentView with CategoryRowAdapter): sizes, cell events, more rows, prompts. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsTest {
    /** Records what the rows hand the screen. */
    class RecordingScreen : HomeScreen() {
        /**
         * Entries read like "selected m1 0": the callback, the item id, then the index it was
         * given.
         */
        val events = mutableListOf<String>()
        override fun onContentSelected(item: MediaItem, index: Int) { events += "selected ${item.id} $index" }
        override fun onContentFocused(item: MediaItem, index: Int) { events += "focused ${item.id} $index" }
        override fun onVideoSelected(item: MediaItem, index: Int) { events += "video ${item.id} $index" }
        override fun onLoadContentAt(index: Int) { events += "load $index" }
    }

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val screen = RecordingScreen()
    private val view = HomeContentView(activity).also { it.screen = screen }

    /**
     * Items get ids m0 up to m(items-1) and take the category's live flag. items = 0 gives an
     * empty row.
     */
    private fun category(type: String = "", live: Boolean = false, featured: Boolean = false, items: Int = 2) =
        Category(type = type, isLive = live, isFeatured = featured,
            items = (0 until items).map { MediaItem(id = "m$it", title = "Item $it", isLive = live) })

    /**
     * Both specs are EXACTLY, so the view is exactly 1080 by height. Without measure and layout,
     * rowList would have no children to read.
     */
    private fun layout(height: Int) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, height)
    }

    private fun cells(row: Int): RecyclerView = view.rowList.getChildAt(row).findViewById(R.id.row_cells)

    /**
     * One gesture: DOWN at y=400, then MOVE and UP at 400 - distance, all with the same timestamp.
     * For example, 360 ends at y=40. Moving the finger up scrolls the list toward later rows.
     */
    private fun drag(distance: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 400f, MotionEvent.ACTION_MOVE to 400f - distance, MotionEvent.ACTION_UP to 400f - distance)
            .forEach { (action, y) -> view.rowList.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 10f, y, 0)) }
    }

    @Test
    fun rowsAreSizedByTypeLiveBeforeFeaturedBeforeSeriesBeforeCustom() {
        // The first category is both live and featured and gets the live size, so live outranks
        // featured. The last has no type and no flags and gets the default row size.
        view.setCategories(listOf(category(live = true, featured = true), category(featured = true),
            category("series"), category("custom"), category()))
        layout(4000)
        val res = activity.resources
        fun dimen(id: Int) = res.getDimension(id).toInt()
        // Each row's size is read from its layout params as a height and bottom-margin pair.
        val sizes = (0 until 5).map { (view.rowList.getChildAt(it).layoutParams as ViewGroup.MarginLayoutParams).let { p -> p.height to p.bottomMargin } }
        assertEquals(listOf(
            dimen(R.dimen.live_row_height) to dimen(R.dimen.live_row_bottom_margin),
            RowDimensions.featuredRowHeight(activity) to dimen(R.dimen.featured_row_bottom_margin),
            dimen(R.dimen.series_row_height) to dimen(R.dimen.series_row_bottom_margin),
            dimen(R.dimen.custom_row_height) to dimen(R.dimen.custom_row_bottom_margin),
            dimen(R.dimen.row_height) to dimen(R.dimen.row_bottom_margin)), sizes)
    }

    @Test
    fun cellClicksAndFocusReachTheScreenWithTheirRow() {
        view.setCategories(listOf(category(), category(live = true)))
        layout(4000)
        // The index handed over is the row's position, not the cell's. A click on row 0's second
        // cell gives "selected m1 0", focus on its first cell gives "focused m0 0", and a click in
        // the live row 1 gives "video m0 1".
        cells(0).getChildAt(1).performClick()
        cells(0).getChildAt(0).let { it.onFocusChangeListener.onFocusChange(it, true) }
        cells(1).getChildAt(0).performClick()
        assertEquals(listOf("selected m1 0", "focused m0 0", "video m0 1"), screen.events)
    }

    @Test
    fun moreRowsAreAskedForOnlyPastTheFirstRowAndWhileARowIsEmpty() {
        view.setCategories(listOf(category(), category(), category(), category(items = 0), category(items = 0)))
        layout(500)
        // A 40-pixel drag in a 500-pixel-high view does not go past the first row, so nothing is
        // requested.
        drag(40f)
        assertTrue(screen.events.isEmpty())
        drag(360f)
        // Past the first row, the request carries 3, the position of the first empty category.
        assertEquals(listOf("load 3"), screen.events)

        screen.events.clear()
        view.setCategories(List(5) { category() })
        layout(500)
        drag(360f)
        // With every row filled, the same 360-pixel drag requests nothing.
        assertTrue(screen.events.isEmpty())
    }

    @Test
    fun noContentAndOfflinePromptsShowInTheirContainer() {
        assertFalse(view.isNoContentShown())
        view.showNoContent()
        assertTrue(view.isNoContentShown())
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.no_content_prompt).visibility)
        // The offline prompt hides the no-content text and adds a view to container_no_content,
        // leaving it with two children.
        view.showOfflinePrompt()
        assertEquals(View.GONE, view.findViewById<TextView>(R.id.no_content_prompt).visibility)
        assertEquals(2, view.findViewById<LinearLayout>(R.id.container_no_content).childCount)
        // Shown again, the prompt is not repeated.
        view.showOfflinePrompt()
        assertEquals(2, view.findViewById<LinearLayout>(R.id.container_no_content).childCount)
    }
}
