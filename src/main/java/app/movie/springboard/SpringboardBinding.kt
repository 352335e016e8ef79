/*
 * Internal aliases that map one set of call names onto MovieSpringboardPresenter's own methods,
 * adding no logic.
 */
package app.movie.springboard

import android.view.View
import app.content.model.MediaItem

// What SpringboardPresenter asks of its binding, in the overlay presenter's own terms.

internal fun MovieSpringboardPresenter.showLockedDialog() = showContentLockedDialog()

internal fun MovieSpringboardPresenter.requestSubscription() = showPaywall()

/**
 * The offset defaults to 0, playing from the start.
 */
internal fun MovieSpringboardPresenter.playMovie(content: MediaItem, offset: Long = 0L) = playContent(content, offset)

internal fun MovieSpringboardPresenter.listenDownloadComplete(movie: MediaItem, view: View) =
    listenDownloadProgress(movie, view)

/** With no more content to show, the overlay gives the description the room. */
internal fun MovieSpringboardPresenter.onMoreContentUnavailable() {
    // A null overlay makes this a no-op.
    overlay?.expandDescription()
}
