/*
 * A Magellan screen whose view is a bare FrameLayout that a MovieSpringboardPresenter fills.
 * onShow builds the presenter through attachOverlay, and onHide detaches, destroys and clears it,
 * so presenter is non-null only while the screen is shown. Every action the row forwards reaches
 * presenter through ?., so it does nothing while the screen is hidden.
 */
package tv.floatleft.flicore.ui.springboard.movie

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import app.content.model.BaseMediaItem
import app.content.model.MediaItem
import app.content.model.Series
import app.core.App
import app.movie.springboard.MovieSpringboardPresenter
import app.ui.base.BaseActivity
import com.wealthfront.magellan.Screen
import movie.springboard.morecontent.MoreContentRowPresenter
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

/**
 * The details page of one movie: while shown, its springboard overlay (MovieSpringboardPresenter)
 * fills the screen; the more-content row's calls reach rowPresenter, land here and go to that overlay.
 */
class MovieSpringboardScreen(val content: MediaItem, val fromScreen: String = "", val menuContent: Any? = null) : Screen<FrameLayout>() {
    var presenter: MovieSpringboardPresenter? = null
        private set

    /** Takes the more-content row's selections for this screen; the row itself loads with the overlay. */
    val rowPresenter: MoreContentRowPresenter by lazy {
        // Built on first read, which must come after attachOverlay has set presenter, or
        // presenter!! throws; it keeps that presenter's interactor and points its screen back here
        // so its calls land on the methods below.
        MoreContentRowPresenter(activity!!, presenter!!.interactor, content).also { it.screen = this }
    }

    /** The menu entry's item, when the screen was opened from one. */
    val menuMediaItem: BaseMediaItem?
        get() = menuContent as? BaseMediaItem

    override fun createView(context: Context?): FrameLayout = FrameLayout(context!!)

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = content.title
        attachOverlay()
    }

    override fun onHide(context: Context?) {
        // Detach comes before destroy, then the field is cleared so row callbacks arriving after
        // hide hit null and stop.
        presenter?.detachOverlay(view)
        presenter?.destroyOverlay()
        presenter = null
        super.onHide(context)
    }

    /** Starts over: a new overlay for the screen's item. */
    fun attachOverlay() {
        // When called again while shown, this takes the old overlay off view before the new one is
        // attached to it.
        presenter?.detachOverlay(view)
        presenter = MovieSpringboardPresenter(activity?.application as? App, activity as? BaseActivity, navigator, fromScreen)
            .also { it.attachMovie(view, content) }
        listenToMoreContent()
    }

    private fun listenToMoreContent() {
        // When presenter, overlay or moreContent is null, the assignment is skipped and
        // rowPresenter is not even read.
        presenter?.overlay?.moreContent?.listener = rowPresenter
    }

    fun dismissErrorDialog() {
        (activity as? BaseActivity)?.dismissAllDialogs()
    }

    fun playMoreContent(content: MediaItem) {
        presenter?.playContent(content)
    }

    fun expandMovieDescription() {
        presenter?.overlay?.expandDescription()
    }

    fun goToSelectedMoreContentSpringboard(content: MediaItem) {
        presenter?.onReplaceContentOverlay(content)
        // Points whatever row the overlay holds after the replace at rowPresenter.
        listenToMoreContent()
    }

    fun goToSelectedMoreContentSpringboard(content: Series) {
        navigator.goTo(SeriesSpringboardScreen())
    }

    fun listenDownloadMedia(mediaItem: MediaItem, viewItem: View) {
        presenter?.listenDownloadProgress(mediaItem, viewItem)
    }

    fun onCancelDownload(mediaItem: MediaItem, viewItem: View) {
        presenter?.showCancelDownloadDialog(mediaItem, viewItem)
    }

    fun toggleMediaDownloadButton(mediaItem: MediaItem, viewItem: View, downloadNotRequested: Boolean) {
        presenter?.toggleMediaDownloadButton(mediaItem, viewItem, downloadNotRequested)
    }
}
