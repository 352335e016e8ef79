package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import android.view.View

/**
 * Horizontal layout manager that keeps focus on the first and last items instead of letting it
 * move out of the list.
 */
open class FeaturedLayoutManager(context: Context) : HorizontalLinearLayoutManager(context) {
  override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
    val position = getPosition(focused)
    when (direction) {
      // Returning the focused view ends the focus search, so focus stays where it is.
      View.FOCUS_RIGHT -> if (position == itemCount - 1) {
        //If the current focused view is in the final position of the layout then keep it focused.
        return focused
      }
      // Same at the first position: focus cannot move left out of the list.
      View.FOCUS_LEFT -> if (position == 0) {
        return focused
      }
    }
    return super.onInterceptFocusSearch(focused, direction)
  }
}
