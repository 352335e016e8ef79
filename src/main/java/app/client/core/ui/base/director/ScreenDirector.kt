/*
 * Hands the overlay to the presenter's binding so the presenter can call back into it. The
 * presenter cannot reach the overlay's views until attach has run.
 */
package app.client.core.ui.base.director

import app.movie.springboard.MovieSpringboardPresenter
import app.movie.springboard.SpringboardPresenter

/**
 * Wires an overlay to the presenter that drives its views: the presenter calls back into the
 * overlay through its binding.
 */
object ScreenDirector {
    fun attach(overlay: MovieSpringboardPresenter, presenter: SpringboardPresenter) {
        presenter.attachBinding(overlay)
    }
}
