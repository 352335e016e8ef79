/*
 * Callback contract through which content screens report focus and selection of media items,
 * videos, series, guides and view-all entries, and ask for more content to be loaded at a list
 * index.
 */
package app.content.listener

import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem

interface ContentEventListener {

    fun onContentSelected(item: MediaItem, index: Int)

    fun onContentFocused(item: MediaItem, index: Int)

    fun onVideoFocused(item: MediaItem, index: Int)

    fun onVideoSelected(item: MediaItem, index: Int)

    fun onGuideSelected(guide: Guide)

    fun onSeriesSelected(series: Series)

    fun onSeriesFocused(series: Series, index: Int)

    fun onViewAllSelected(item: ViewAllItem)

    fun onLoadContentAt(index: Int)
}
