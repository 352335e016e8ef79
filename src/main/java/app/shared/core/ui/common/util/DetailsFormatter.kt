/*
 * Builds the springboard detail line from a media item's fields.
 */
package app.shared.core.ui.common.util

import app.content.model.MediaItem
import java.util.Calendar

/**
 * The one-line details under a springboard title: the feed's own details when it gives them,
 * otherwise rating, running time and year, separated by " | ".
 */
object DetailsFormatter {
    fun formatDetails(content: MediaItem): String {
        if (content.formattedDetails.isNotBlank()) return content.formattedDetails
        // The year is taken in the device's default time zone; a null date leaves it out.
        val year = content.date?.let { Calendar.getInstance().apply { time = it }.get(Calendar.YEAR).toString() }
        // Rounds up to whole minutes: 61 seconds gives "2 min", 120 gives "2 min"; zero or less
        // leaves the time out.
        val minutes = if (content.duration > 0) "${(content.duration + 59) / 60} min" else null
        // A blank rating and missing parts drop out with their separators, e.g. "PG | 2 min".
        return listOfNotNull(content.rating.ifBlank { null }, minutes, year).joinToString(" | ")
    }
}
