/*
 * Declares the button actions a springboard view answers to. Trailer, download listen and cancel,
 * and the three toggles have no default and must be implemented.
 */
package movie.springboard.morecontent

import android.view.View

import app.content.model.MediaItem

interface SpringboardButtonsView {

    /**
     * The defaults here are no-ops, so a view overrides only the buttons it handles.
     */
    fun onPlayClicked() = Unit

    fun onLikeClicked() = Unit

    fun showMessage(reason: String) = Unit

    fun onTrailerClicked()

    fun listenDownloadMedia(selectedMediaItem: MediaItem, viewItem: View)

    fun cancelDownload(selectedMediaItem: MediaItem, viewItem: View)

    fun onSignInRequired() = Unit

    fun onMoreInfoClicked() = Unit

    fun onFavoriteClicked() = Unit

    /**
     * A view that does not override this reports itself as not signed in.
     */
    fun isAuthenticated(): Boolean = false

    fun toggleActionAddRemoveButton(selectedMediaItem: MediaItem, viewItem: View)

    fun toggleFavoriteButton(selectedMediaItem: MediaItem, viewItem: View)

    fun toggleMediaDownloadButton(selectedMediaItem: MediaItem, viewItem: View, downloadNotRequested: Boolean)

    fun onDislikeClicked() = Unit
}
