/*
 * isShown checks ancestors too; getGlobalVisibleRect returns false when no part of the view is
 * visible.
 */
package app.common.core.support.util

import android.graphics.Rect
import android.view.View

object ViewUtils {
    /** True when the view and its parents are visible and part of it lies on the screen. */
    fun isShownOnScreen(view: View): Boolean = view.isShown && view.getGlobalVisibleRect(Rect())
}
