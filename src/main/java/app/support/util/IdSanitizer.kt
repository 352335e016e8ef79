/*
 * Cleans up ids, maps names to drawables and sizes cells from the screen width.
 */
package app.support.util

import android.content.Context
import android.util.TypedValue

/**
 * Ids and URLs as the services and resources take them: without the whitespace that feeds and
 * XML text carry around them.
 */
object IdSanitizer {
    /**
     * Removes all whitespace, inner whitespace too: " a b " gives "ab".
     */
    fun sanitize(value: String): String = value.replace(Regex("\\s+"), "")

    /** The drawable named after the given id (lowercase, words joined by "_"), or null. */
    fun getDrawableResId(name: String, context: Context): Int? =
        context.resources.getIdentifier(name.trim().lowercase().replace(Regex("\\W+"), "_"), "drawable", context.packageName)
            .takeIf { it != 0 }

    /** A cell's height for the screen's width: 16:9 unless a ratio dimension is given. */
    fun calculateCellHeight(context: Context, ratioRes: Int? = null): Int {
        // getValue follows references because resolveRefs is true; the resource must hold a float.
        val ratio = ratioRes?.let { TypedValue().also { value -> context.resources.getValue(it, value, true) }.float } ?: (9f / 16f)
        // Example: 1920px wide at 9/16 gives 1080; the fraction is dropped.
        return (context.resources.displayMetrics.widthPixels * ratio).toInt()
    }
}
