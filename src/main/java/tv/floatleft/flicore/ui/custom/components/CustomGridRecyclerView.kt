/*
 * Makes vertical D-pad moves in a grid step by a whole row and hands focus over only once the
 * scroll has finished. On UP or DOWN, the code finds the laid-out item `columns` positions away
 * from the focused one. It smooth-scrolls by the vertical distance to that item and stores the
 * item in pendingFocusView. onScrollStateChanged focuses the stored view when scrolling returns to
 * idle. While any scroll is running, every key event is consumed, so presses cannot pile up. The
 * layout manager must be a GridLayoutManager, or the cast in findNextFocus throws.
 */
package tv.floatleft.flicore.ui.custom.components

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class CustomGridRecyclerView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
    ) : RecyclerView(context, attrs, defStyle) {

    // Items per row, set by the caller. With columns = 4, DOWN from position 6 targets position
    // 10. At 0 the target is the focused item itself.
    var columns: Int = 0
    private var pendingFocusView: View? = null

    private fun findNextFocus(keyCode: Int): View? {
        val current = focusedChild ?: return null
        val glm = layoutManager as GridLayoutManager
        // findViewByPosition returns null for positions that are not laid out, such as negative or
        // off-screen ones. handleKeyNavigation then falls back to default handling.
        val position = glm.getPosition(current)
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> glm.findViewByPosition(position - columns)
            KeyEvent.KEYCODE_DPAD_DOWN -> glm.findViewByPosition(position + columns)
            else -> null
        }
    }

    private fun verticalOffsetFrom(target: View?): Int {
        val current = focusedChild ?: return 0
        target ?: return 0
        // Positive when the target is below: a target at y 480 and a current view at y 120 give
        // 360. toInt truncates any fraction.
        return (target.y - current.y).toInt()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (
            event.action == KeyEvent.ACTION_DOWN &&
            (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                event.keyCode == KeyEvent.KEYCODE_DPAD_UP)
        ) {
            // Dragging reaches the else branch and also swallows the key.
            return when (scrollState) {
                SCROLL_STATE_IDLE -> handleKeyNavigation(event)
                SCROLL_STATE_SETTLING -> consumeKeyWhileScrolling(event)
                else -> true
            }
        }
        // Keys other than UP and DOWN are swallowed as well whenever the list is not idle.
        return if (scrollState == SCROLL_STATE_IDLE) {
            super.dispatchKeyEvent(event)
        } else {
            true
        }
    }

    private fun handleKeyNavigation(event: KeyEvent): Boolean {
        val target = findNextFocus(event.keyCode)
        return if (target != null) {
            val dy = verticalOffsetFrom(target)
            if (abs(dy) >= 0) {
                smoothScrollBy(0, dy)
                // Focus is not moved here; onScrollStateChanged applies it once the scroll settles
                // to idle.
                pendingFocusView = target
            }
            true
        } else {
            // With no laid-out item in that row, default RecyclerView key handling decides the
            // move.
            super.dispatchKeyEvent(event)
        }
    }

    private fun consumeKeyWhileScrolling(event: KeyEvent): Boolean = true

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_IDLE) {
            pendingFocusView?.let { view ->
                if (!view.hasFocus()) view.requestFocus()
                // Cleared after use so that a later, unrelated stop does not pull focus back.
                pendingFocusView = null
            }
        }
    }
}
