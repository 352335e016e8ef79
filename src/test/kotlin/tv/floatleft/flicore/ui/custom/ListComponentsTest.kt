/*
 * Tests custom RecyclerView parts on a plain Activity; the Config annotation sets the application
 * to the framework Application. Items supplies fixed-size focusable squares. show stacks lists in
 * a FrameLayout 300 px wide, and idle advances the paused main looper by virtual time so smooth
 * scrolls and timed auto-scrolls run. The checks cover d-pad row jumps in grids, featured and
 * auto-scrolling rows gated by their vertical container and by attachment, one-time restore of
 * saved layout state, and focus bounds of the featured layout.
 */
package tv.floatleft.flicore.ui.custom

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.Parcelable
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.model.Category
import app.content.model.MediaItem
import kotlinx.android.synthetic.main.home_view.rowList
import lib.core.main.ui.grid.ChannelsView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import q.a.d.r.home.HomeContentView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.custom.adapters.FeaturedLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.HorizontalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView
import tv.floatleft.flicore.ui.find
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ListComponentsTest {
    /**
     * A new instance, and so a new resumed activity, for each test method.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Square, focusable items. */
    private class Items(private val count: Int, private val size: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        // Each item is a bare View of size by size px. It is focusable in touch mode too, so
        // requestFocus succeeds even when the window is in touch mode.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            View(parent.context).apply {
                isFocusable = true
                isFocusableInTouchMode = true
                layoutParams = ViewGroup.LayoutParams(size, size)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}

        override fun getItemCount() = count
    }

    /**
     * idleFor advances the looper clock by ms and runs what falls due. The default of 500 ms lets
     * a smooth scroll settle.
     */
    private fun idle(ms: Long = 500) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun show(vararg lists: Pair<RecyclerView, Int>) {
        val root = FrameLayout(activity)
        // Each list is 300 px wide at the given height. A FrameLayout puts them all at the top
        // left, one over another.
        lists.forEach { (list, height) -> root.addView(list, ViewGroup.LayoutParams(300, height)) }
        activity.setContentView(root)
        idle()
    }

    /**
     * The adapter position of the first attached child, which is the item at the leading edge
     * after scrolling.
     */
    private fun firstPosition(list: RecyclerView) = list.getChildAdapterPosition(list.getChildAt(0))

    @Test
    fun gridDpadJumpsOneRowAndMovesFocusOnceIdle() {
        // 40 items of 75 px in 4 columns fill the 300 px width. With 300 px of height, rows 0 to 3
        // are on screen.
        val grid = CustomGridRecyclerView(activity).apply {
            columns = 4
            layoutManager = GridLayoutManager(activity, 4)
            adapter = Items(40, 75)
        }
        show(grid to 300)
        val layout = grid.layoutManager as GridLayoutManager
        // Item 5 sits in row 1, column 1.
        layout.findViewByPosition(5).requestFocus()

        assertTrue(grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
        assertEquals(RecyclerView.SCROLL_STATE_SETTLING, grid.scrollState)
        // While the list is settling, focus stays on 5. It moves once the scroll ends.
        assertEquals(5, layout.getPosition(grid.focusedChild))
        // Pressed again while settling: consumed, so the list scrolls one row (75 px) only.
        idle(40)
        assertTrue(grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
        idle()
        // Traced: 5 + 4 = 9. Item 9 is in row 2, whose top of 150 px less one 75 px row scroll
        // gives 75.
        assertEquals(9, layout.getPosition(grid.focusedChild))
        assertEquals(75, grid.focusedChild.top)

        // Up reverses the jump: 9 - 4 = 5.
        grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP))
        idle()
        assertEquals(5, layout.getPosition(grid.focusedChild))
    }

    @Test
    fun channelsGridDpadDownMovesOneRowFromTheTopRowToo() {
        val view = ChannelsView(activity).also { it.content.screen = ChannelsScreen() }
        // One category with 40 items fills the channels grid.
        view.setCategories(listOf(Category(items = List(40) { MediaItem(id = "m$it", title = "Item $it") })))
        activity.setContentView(view)
        idle()
        val grid = find<CustomGridRecyclerView>(view)
        // Item 1 is in the top row. Each down press moves 4 positions, 1 to 5 to 9, which the grid
        // shows with 4 columns.
        grid.layoutManager!!.findViewByPosition(1).requestFocus()
        listOf(5, 9).forEach {
            assertTrue(grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)))
            idle()
            assertEquals(it, grid.getChildAdapterPosition(grid.focusedChild))
        }
    }

    @Test
    fun homeFeaturedRowAdvancesOnceItsDelayPassesWithTheRowsAtTheTop() {
        val home = HomeContentView(activity)
        // A single featured category with four items.
        home.setCategories(listOf(Category(isFeatured = true, items = List(4) { MediaItem(id = "m$it", title = "") })))
        activity.setContentView(home)
        // 8.5 s of virtual time brings exactly one advance, from position 0 to 1.
        idle(8_500)
        assertEquals(1, firstPosition(home.rowList.getChildAt(0).findViewById(R.id.row_cells)))
    }

    @Test
    fun autoScrollAdvancesOnlyWhileTheContainerIsAtTheTop() {
        val container = CustomRecyclerView(activity).apply {
            layoutManager = VerticalLinearLayoutManager(activity)
            adapter = Items(10, 100)
        }
        val row = CustomRecyclerView(activity).apply {
            layoutManager = HorizontalLinearLayoutManager(activity)
            adapter = Items(10, 100)
            // The row auto-scrolls only while this vertical container is scrolled to its top.
            verticalContainer = container
        }
        show(container to 300, row to 100)

        row.autoScrollEnabled = true
        idle(8_500)
        // One advance within the first 8.5 s.
        assertEquals(1, firstPosition(row))

        // Scrolled 150 px down, the container is no longer at its top. Through 10 s the row stays
        // at 1.
        container.smoothScrollBy(0, 150)
        idle(10_000)
        assertEquals(1, firstPosition(row))

        // Back at the top, auto-scroll resumes and gives one more advance to 2 within 10 s.
        container.smoothScrollBy(0, -150)
        idle(10_000)
        assertEquals(2, firstPosition(row))

        // Detached, the row is no longer scrolled; attached again, it is.
        val moves = mutableListOf<Int>()
        row.positionChangeListener = object : CustomRecyclerView.OnPositionChangeListener {
            override fun onPositionChanged(position: Int) { moves += position }
        }
        val root = row.parent as ViewGroup
        // Removed from the window, the row reports no position change through 10 s.
        root.removeView(row)
        idle(10_000)
        assertEquals(emptyList<Int>(), moves)
        root.addView(row, ViewGroup.LayoutParams(300, 100))
        idle(8_500)
        // Attached again, it advances once more, to 3, within 8.5 s.
        assertEquals(3, firstPosition(row))
    }

    @Test
    fun savedLayoutStateIsRestoredOnTheNextAdapterOnly() {
        val row = CustomRecyclerView(activity).apply {
            // saveHierarchyState stores state by view id. Both rows use id 7, so the second one
            // receives the first row's state.
            id = 7
            layoutManager = HorizontalLinearLayoutManager(activity)
            adapter = Items(10, 100)
        }
        show(row to 100)
        // Items are 100 px wide. A 250 px scroll leaves item 2 first on screen, with its left edge
        // at 200 - 250 = -50.
        row.scrollBy(250, 0)
        val state = SparseArray<Parcelable>()
        row.saveHierarchyState(state)

        val restored = CustomRecyclerView(activity).apply {
            id = 7
            layoutManager = HorizontalLinearLayoutManager(activity)
        }
        show(restored to 100)
        // The state is restored before any adapter exists. It is applied when the adapter is set.
        restored.restoreHierarchyState(state)
        restored.adapter = Items(10, 100)
        idle()
        assertEquals(2, firstPosition(restored))
        assertEquals(-50, restored.getChildAt(0).left)

        // A second adapter starts at position 0, so the saved state is used only once.
        restored.adapter = Items(10, 100)
        idle()
        assertEquals(0, firstPosition(restored))
    }

    @Test
    fun featuredLayoutKeepsFocusAtTheFirstAndLastItem() {
        val row = RecyclerView(activity).apply {
            layoutManager = FeaturedLayoutManager(activity)
            adapter = Items(3, 100)
        }
        show(row to 100)
        val layout = row.layoutManager!!

        // At the first and last items, a search past the end returns the focused view itself, so
        // focus stays in the row. Inside the row, focus moves to the neighbour.
        assertSame(layout.findViewByPosition(0), layout.findViewByPosition(0).focusSearch(View.FOCUS_LEFT))
        assertSame(layout.findViewByPosition(2), layout.findViewByPosition(2).focusSearch(View.FOCUS_RIGHT))
        assertSame(layout.findViewByPosition(1), layout.findViewByPosition(0).focusSearch(View.FOCUS_RIGHT))
    }
}
