package app.shared.core.ui.common.util

import android.widget.FrameLayout
import app.content.model.MediaItem

/**
 * Sizes for the springboard's watched-progress bar.
 */
object ViewHelpers {
    /** The bar fills its container for an item watched to the end, and is empty otherwise. */
    fun calculateProgressWidth(container: FrameLayout, content: MediaItem): Int =
        if (content.isCompleted || content.isWatched) container.width else 0
}
