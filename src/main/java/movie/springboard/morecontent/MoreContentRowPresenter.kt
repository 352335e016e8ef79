/*
 * Builds the more-content row of a movie springboard. When a view attaches, the interactor loads
 * more items from the selected item's category and items with the selected title are removed. The
 * view then either shows the row or hides progress while the screen expands the description. Every
 * other callback forwards to the screen or the view through safe calls, so those calls do nothing
 * until the screen is bound.
 */
package movie.springboard.morecontent

import android.content.Context
import android.view.View

import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.Series
import app.ui.base.BaseActivity
import app.shared.core.ui.base.presenter.BasePresenter
import app.shared.core.ui.base.presenter.BindingAware
import lib.core.main.ui.base.screen.baseActivity
import app.client.core.ui.springboard.movie.interactor.MovieSpringboardInteractor
import app.shared.core.ui.springboard.movie.view.MovieSpringboardView

import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

class MoreContentRowPresenter(
        private val ctx: Context,
        private val interactor: MovieSpringboardInteractor,
        private val selectedContent: MediaItem
) : BasePresenter<MovieSpringboardView, MoreContentSpringboardCallbacks>(ctx), MoreContentSpringboardCallbacks, BindingAware<MovieSpringboardScreen> {

    /**
     * Null until bound through BindingAware; every use is a safe call, so events arriving while it
     * is null are dropped.
     */
    override var screen: MovieSpringboardScreen? = null

    companion object {
        const val TAG = "MoreContentRowPresenter"
    }

    override fun initialize() {
        // The overlay attaches only if the screen is already bound when initialize runs.
        screen?.attachOverlay()
    }

    override fun playMoreContent(content: MediaItem) {
        screen?.playMoreContent(content)
    }

    override fun attachView(view: MovieSpringboardView) {
        super.attachView(view)
        // Copies the selected item's category and attaches selectedContent.
        val catToLoadMoreContents = Category(
                id = selectedContent.category.id,
                name = selectedContent.category.name,
                title = selectedContent.category.title,
                description = selectedContent.category.description,
                items = selectedContent.category.items,
                subtitle = selectedContent.category.subtitle,
                isFeatured = selectedContent.category.isFeatured,
                timestamp = selectedContent.category.timestamp,
                selectedContent = selectedContent
        )

        // On error the row is abandoned and the loading indicator hidden; if both error and
        // contents are null, neither branch runs and the loading indicator is left untouched.
        interactor.loadMoreContent(catToLoadMoreContents) { error, contents ->

            if (error != null) {
                view.hideProgress()
                screen?.expandMovieDescription()
                (screen?.activity as? BaseActivity)?.hideLoading()
                return@loadMoreContent
            }

            contents?.let {

                val programList = it.items

                val moreContentItems = ArrayList<BaseMediaItem>()

                // Items are matched by title, not id, so any other item sharing the selected title
                // is dropped too: with items titled A, B, A and A selected, only B remains.
                programList
                        .filter { item -> item.title != selectedContent.title }
                        .forEach { item -> moreContentItems.add(item) }

                if (moreContentItems.isNotEmpty()) {

                    view.showSectionTitle(selectedContent.category.title)

                    // Null when the screen is unbound; the view receives it as is.
                    val title = screen?.menuMediaItem?.title

                    view.showMoreContent(it, moreContentItems, title)

                } else {
                    view.hideProgress()
                    screen?.expandMovieDescription()
                }

                // This checks the unfiltered list, so the selected content is shown whenever the
                // first returned item is non-null, even if that item was the selected one and was
                // filtered out.
                if (it.items.getOrNull(0) != null) {
                    view.showContent(selectedContent)
                }

                (screen?.activity as? BaseActivity)?.hideLoading()
            }
        }
    }

    override fun onMoreContentSelected(content: Series) {
        screen?.goToSelectedMoreContentSpringboard(content)
    }

    override fun listenDownloadMedia(selectedMediaItem: MediaItem, viewItem: View) {
        screen?.listenDownloadMedia(selectedMediaItem, viewItem)
    }

    override fun cancelDownload(selectedMediaItem: MediaItem, viewItem: View) {
        screen?.onCancelDownload(selectedMediaItem, viewItem)
    }

    override fun onDownloadFinished(content: Series) {
        // The background is refreshed from the series before the attached view, if any, shows it.
        screen?.baseActivity?.loadBlurredBackground(content.springboardBackground)
        view?.showSeries(content)
    }

    override fun onContentSelected(content: MediaItem) {
        screen?.goToSelectedMoreContentSpringboard(content)
    }

    override fun toggleMediaDownloadButton(selectedMediaItem: MediaItem, viewItem: View, downloadNotRequested: Boolean) {
        screen?.toggleMediaDownloadButton(selectedMediaItem, viewItem, downloadNotRequested)
    }

    override fun onMediaDownloadRequested(content: MediaItem) {
        screen?.baseActivity?.loadBlurredBackground(content.springboardBackground)
        view?.showContent(content)
    }
}
