/*
 * Computes row sizes from the display at call time.
 */
package app.support

import android.content.Context
import tv.floatleft.flicore.R

/**
 * Row sizes that depend on the screen rather than on a fixed dimension.
 */
object RowDimensions {

    /**
     * The featured row's height: the featured_row_height dimension, but never more than half the
     * screen's height, so the next row stays in sight.
     */
    fun featuredRowHeight(context: Context): Int {
        // getDimension gives pixels for this density; toInt drops the fraction.
        val height = context.resources.getDimension(R.dimen.featured_row_height).toInt()
        // Example: 600px on a screen 1080px high stays 600; on one 1000px high it becomes 500.
        return minOf(height, context.resources.displayMetrics.heightPixels / 2)
    }
}
