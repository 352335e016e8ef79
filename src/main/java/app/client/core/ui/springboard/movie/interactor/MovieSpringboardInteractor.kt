/*
 * Each method answers through a callback that takes an error and a result. Implementations choose
 * the thread the callback runs on.
 */
package app.client.core.ui.springboard.movie.interactor

import app.content.model.Category
import app.content.model.MediaItem

/**
 * Data behind the movie springboard: the item's details, its category for the more-content row, and
 * the stored playback position that decides between resuming and a plain start.
 */
interface MovieSpringboardInteractor {
    fun loadMovie(movie: MediaItem, callback: (Throwable?, MediaItem?) -> Unit)

    fun loadMoreContent(category: Category, callback: (Throwable?, Category?) -> Unit)

    fun fetchResumePosition(content: MediaItem, callback: (Throwable?, Long?) -> Unit)
}
