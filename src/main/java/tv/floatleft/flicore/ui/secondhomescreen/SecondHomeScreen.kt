/*
 * Each show sets the title, shows the item's video and builds a new ContentHomeInteractor from the
 * app's repository and config loader. It then loads the categories and the first rows' items
 * before handing them to the view. Events from the rows open springboards, video, the guide or
 * channels, and onLoadContentAt fills further rows through the interactor kept from the last show.
 */
package tv.floatleft.flicore.ui.secondhomescreen

import android.content.Context
import app.content.listener.ContentEventListener
import app.content.model.Category
import app.content.model.ContentGateway
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem
import app.ui.menu.MenuDelegate
import app.ui.secondhome.SecondHomeView
import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity
import lib.core.main.ui.content.interactor.ContentHomeInteractor
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.home.interactor.HomeInteractor
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import video.playback.VideoPresenter

/**
 * The home page of one item: the item, over rows of its category (of the whole catalogue when it
 * has none), loaded a few rows at a time as they scroll.
 */
class SecondHomeScreen(val item: MediaItem? = null, val fromScreen: String = "") :
    Screen<SecondHomeView>(), ContentEventListener, MenuDelegate {

    var categories: List<Category> = emptyList()
    private var interactor: HomeInteractor? = null

    override fun createView(context: Context?): SecondHomeView = SecondHomeView(context!!, this)

    override fun onShow(context: Context?) {
        super.onShow(context)
        // Falls back to the home string when there is no item.
        activity?.title = item?.title ?: context?.getString(R.string.home)
        view?.showVideo(item)
        val gateway = app?.repository as? ContentGateway
        val loader = app?.configLoader
        // Without a ContentGateway repository and a config loader, it shows the offline prompt and
        // stops before any loading.
        if (gateway == null || loader == null) return view.showOfflinePrompt()
        // With no category, or one whose name is empty, the list passed on is empty, which makes
        // loadCategories fetch the whole catalogue.
        val ownCategory = item?.category?.takeIf { it.name.isNotEmpty() }
        val interactor = ContentHomeInteractor(loader, gateway, listOfNotNull(ownCategory))
        this.interactor = interactor
        baseActivity?.showLoading()
        // There is no loaded flag here, unlike HomeScreen, so every show loads again.
        interactor.loadCategories { error, loaded ->
            if (error != null) {
                baseActivity?.hideLoading()
                view?.showOfflinePrompt()
                return@loadCategories
            }
            categories = loaded
            // Only the first DEFAULT_ROW_LIMIT categories get their items now; later rows come
            // through onLoadContentAt.
            interactor.refreshContent(loaded.take(SecondHomeView.DEFAULT_ROW_LIMIT)) { contentError, _ ->
                baseActivity?.hideLoading()
                // An item error shows the offline prompt in place of the rows, and an empty
                // category list shows the no-content prompt.
                when {
                    contentError != null -> view?.showOfflinePrompt()
                    categories.isEmpty() -> view?.showNoContentPrompt()
                    else -> view?.setCategories(categories)
                }
            }
        }
    }

    override fun onLoadContentAt(index: Int) {
        // Does nothing until a show has created the interactor. Otherwise it loads up to
        // ROWS_PER_REFRESH rows from index and, on success, redraws from index.
        interactor?.refreshContent(categories.drop(index).take(SecondHomeView.ROWS_PER_REFRESH)) { error, _ ->
            if (error == null) view?.refreshRows(index)
        }
    }

    override fun onContentSelected(item: MediaItem, index: Int) {
        // Passes TAG to the springboard as the screen it came from.
        navigator.goTo(MovieSpringboardScreen(item, TAG))
    }

    override fun onContentFocused(item: MediaItem, index: Int) {
        // Focus updates the item the view shows as selected.
        view?.updateSelectedContent(item)
    }

    override fun onVideoFocused(item: MediaItem, index: Int) {
    }

    override fun onVideoSelected(item: MediaItem, index: Int) {
        // The video opens directly and always starts at 0.
        navigator.goTo(VideoPresenter(item, 0L))
    }

    override fun onGuideSelected(guide: Guide) {
        navigator.goTo(GuideScreen(guide))
    }

    override fun onSeriesSelected(series: Series) {
        navigator.goTo(SeriesSpringboardScreen(MediaItem(id = series.id, title = series.title, description = series.description)))
    }

    override fun onSeriesFocused(series: Series, index: Int) {
    }

    override fun onViewAllSelected(item: ViewAllItem) {
        navigator.goTo(ChannelsScreen(item.category))
    }

    companion object {
        /**
         * Equal to the class's simple name; it is used as the origin passed to the springboard.
         */
        const val TAG = "SecondHomeScreen"
    }
}
