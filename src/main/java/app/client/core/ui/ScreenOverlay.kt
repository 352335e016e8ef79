/*
 * The contract between the springboard presenter and the overlay it drives. The overlay attaches
 * and detaches item views in a container and answers row actions such as favourites, user actions
 * and downloads. The four toggle and listen defaults find the nearest SpringboardButtonsView at or
 * above the given row and forward the call to it. They walk up the parent chain until a parent is
 * not a View. A row outside any such view makes them do nothing.
 */
package app.client.core.ui

import android.view.View
import android.view.ViewGroup
import app.content.model.BaseMediaItem
import app.content.model.MediaItem
import app.content.model.Series
import movie.springboard.morecontent.SpringboardButtonsView

/**
 * An overlay shown over a screen for one item (the movie springboard), with the actions its rows
 * raise. The button toggles are drawn by the springboard view the row belongs to.
 */
interface ScreenOverlay {
    fun attachMovie(container: ViewGroup?, item: BaseMediaItem?)

    fun detachOverlay(container: ViewGroup?)

    fun addFavorite(mediaItem: MediaItem, viewRow: View)

    fun removeFavorite(mediaItem: MediaItem, viewRow: View)

    fun addUserAction(mediaItem: MediaItem, viewRow: View)

    fun removeUserAction(mediaItem: MediaItem, viewRow: View)

    fun showCancelDownloadDialog(mediaItem: MediaItem, viewRow: View)

    fun onDownloadSelected(mediaItem: MediaItem, viewRow: View)

    fun onDeleteDownload(mediaItem: MediaItem, viewRow: View)

    fun onDismissScreenOverlay()

    fun onReplaceContentOverlay(mediaItem: MediaItem)

    /**
     * Overlays that do not override this treat the viewer as signed out.
     */
    fun isAuthenticated(): Boolean = false

    /** Only overlays with a trailer player act on it. */
    fun watchTrailer() = Unit

    /** Only series overlays hold an add/remove button for the whole series. */
    fun updateAddRemoveButton(series: Series) = Unit

    fun startListenDownloadMedia(mediaItem: MediaItem, viewRow: View) {
        buttonsOf(viewRow)?.listenDownloadMedia(mediaItem, viewRow)
    }

    fun toggleMediaDownloadButton(mediaItem: MediaItem, viewRow: View, showDownloadBtn: Boolean) {
        buttonsOf(viewRow)?.toggleMediaDownloadButton(mediaItem, viewRow, showDownloadBtn)
    }

    fun toggleActionAddRemoveButton(mediaItem: MediaItem, viewRow: View) {
        buttonsOf(viewRow)?.toggleActionAddRemoveButton(mediaItem, viewRow)
    }

    fun toggleFavoriteButton(mediaItem: MediaItem, viewRow: View) {
        buttonsOf(viewRow)?.toggleFavoriteButton(mediaItem, viewRow)
    }

    /** The springboard view the row belongs to: the row itself or the nearest one above it. */
    private fun buttonsOf(viewRow: View): SpringboardButtonsView? =
        generateSequence<Any>(viewRow) { (it as? View)?.parent }.firstNotNullOfOrNull { it as? SpringboardButtonsView }
}
