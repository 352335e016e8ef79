/*
 * Lists what a more-content presenter may ask a movie springboard to show; showMoreContent's title
 * may be null.
 */
package app.shared.core.ui.springboard.movie.view

import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.Series

/**
 * A movie springboard as its more-content presenter drives it.
 */
interface MovieSpringboardView {
    fun hideProgress()

    fun showSectionTitle(title: String)

    fun showMoreContent(category: Category, items: List<BaseMediaItem>, title: String?)

    fun showContent(content: MediaItem)

    fun showSeries(series: Series)
}
