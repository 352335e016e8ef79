/*
 * Declares one hook for each cell kind and event: clicks and focus changes for media, video,
 * series, category and view-all cells, requests for more rows or items near the end of what is
 * loaded, content and series selection, season and episode clicks, user add and remove actions,
 * and raw focus and menu-key events. A caller invokes only the hook that matches the cell it
 * handled.
 */
package app.ui.rows.listener

import app.content.model.Category
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem

/**
 * Receives the clicks and focus changes of the cells in a row. Every member has an empty default
 * body, so a listener overrides only what it handles.
 */
interface CellEventListener {

    fun onMediaItemCellClicked(content: MediaItem, index: Int) {
    }

    fun onVideoItemCellClicked(content: MediaItem, index: Int) {
    }

    fun onGuideCellClicked(guide: Guide) {
    }

    fun onSeriesCellClicked(series: Series) {
    }

    fun onViewAllCellClicked(viewAll: ViewAllItem) {
    }

    /**
     * Media and video cells share the MediaItem type, so the caller picks the hook and the item
     * type does not.
     */
    fun onMediaItemCellFocused(content: MediaItem, index: Int) {
    }

    fun onVideoItemCellFocused(content: MediaItem, index: Int) {
    }

    /**
     * A series focus carries the cell's index, while a series click does not.
     */
    fun onSeriesCellFocused(series: Series, index: Int) {
    }

    /**
     * Asks for the content of the row at [lastItem], the first row still empty.
     */
    fun onNearLastAvailableRow(lastItem: Int) {
    }

    fun onNearLastAvailableItem(rowIndex: Int, columnIndex: Int) {
    }

    fun onContentSelected(content: MediaItem) {
    }

    fun onSeriesSelected(content: Series) {
    }

    fun onSeasonRowItemClicked(index: Int, fragmentTag: String?) {
    }

    fun onEpisodeThumbnailClicked(index: Int, rowIndex: Int) {
    }

    fun onMediaItemThumbnailClicked(mediaItem: MediaItem) {
    }

    fun onCategoryCellClicked(category: Category) {
    }

    fun onCategoryCellFocused(content: Category, rowIndex: Int) {
    }

    fun onUserActionAddSelected() {
    }

    fun onUserActionRemoveSelected() {
    }

    fun onFocus(currentIndex: Int) {
    }

    /**
     * The event arrives as an Int, not as a KeyEvent.
     */
    fun onMenuKey(keyCode: Int, event: Int) {
    }
}
