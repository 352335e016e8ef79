package app.catalog.mapping

import app.model.feed.MediaContent

/** Orders media contents by bitrate, highest first. */
class BitrateComparatorC<T> : Comparator<T> {
    override fun compare(item: T, other: T): Int {
        // Arguments are swapped to sort descending. Null bitrates sort last. Throws
        // ClassCastException unless both are MediaContent.
        return compareValues((other as MediaContent).bitrate, (item as MediaContent).bitrate)
    }
}
