/*
 * Runs the home page's load cycle. Each show gives the view's content this screen, listens for
 * loading-ended events and calls onSubscribe, which creates the interactor once and loads the
 * categories until they have loaded. The first rows' items load next and everything goes to the
 * view; as the rows scroll, onLoadContentAt loads more. Focus and selection callbacks from the
 * rows record the chosen item or navigate, and a premium item goes to the account screen when no
 * session is authenticated. Subclasses override onSubscribe, onUnsubscribe and requestContentData
 * to change how the content is loaded.
 */
package tv.floatleft.flicore.ui.home

import android.content.Context
import android.view.KeyEvent
import app.content.listener.ContentEventListener
import app.shared.core.input.key.KeyEventListener
import app.content.model.Category
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Series
import app.content.model.ViewAllItem
import app.shared.core.ui.home.HomeView
import app.ui.base.session.SessionLookup
import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.baseActivity
import lib.core.main.ui.base.screen.configLoader
import lib.core.main.ui.base.screen.repository
import lib.core.main.ui.content.interactor.ContentHomeInteractor
import lib.shared.core.messaging.events.LoadingStateEvent
import q.a.d.r.home.HomeContentView
import rx.Subscription
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.home.interactor.HomeInteractor
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.springboard.movie.overlay.MovieOverlayController
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import tv.floatleft.flicore.ui.springboard.series.overlay.SeriesOverlayController
import video.playback.VideoPresenter

/**
 * The home page: rows of the categories its interactor loads, the first rows' items at once and
 * the next ones as the rows scroll. The screens built on it choose the interactor and the view.
 */
open class HomeScreen : Screen<HomeView>(), ContentEventListener, KeyEventListener {

    var categories: List<Category> = emptyList()
    var homeInteractor: HomeInteractor? = null
    /** True once the categories have loaded. */
    var isContentLoaded = false
    var selectedContent: MediaItem? = null
    /** The stored position of [selectedContent], in milliseconds. */
    var resumePosition: Long = 0L
    var movieOverlayController: MovieOverlayController? = null
    var seriesOverlayController: SeriesOverlayController? = null
    private var loadingEnd: Subscription? = null

    override fun createView(context: Context?): HomeView = HomeView(context!!)

    override fun onShow(context: Context?) {
        super.onShow(context)
        // Done on every show, before loading starts, so events from the content can reach this
        // screen's listener methods.
        view?.content?.screen = this
        // Any LoadingStateEvent that reports loading has ended hides the loading overlay. The
        // subscription is kept so that onHide can end it and a hidden screen stops reacting.
        loadingEnd = EventBus.observe(LoadingStateEvent::class.java).subscribe {
            if (!it.isLoading) baseActivity?.hideLoading()
        }
        onSubscribe(context)
    }

    override fun onHide(context: Context?) {
        // The subclass teardown runs first, then the event subscription ends, and the base class
        // hides the screen last.
        onUnsubscribe(context)
        loadingEnd?.unsubscribe()
        super.onHide(context)
    }

    /**
     * Runs each time the screen is shown: loads the content when it has not loaded yet, the
     * catalogue from the app's repository unless the screen chose another interactor.
     */
    open fun onSubscribe(context: Context?) {
        // The interactor is created only once, and a subclass may set homeInteractor beforehand to
        // use its own. configLoader and repository must be non-null here. The current categories
        // are passed in, so a non-empty list is loaded as it is rather than the catalogue.
        homeInteractor = homeInteractor ?: ContentHomeInteractor(configLoader!!, repository!!, categories)
        // Once the content has loaded, later shows reuse it instead of loading again.
        if (!isContentLoaded) requestContentData(context)
    }

    /** Runs each time the screen is hidden. */
    open fun onUnsubscribe(context: Context?) {
    }

    /**
     * Loads the categories, then the items of the first rows, and shows them.
     */
    open fun requestContentData(context: Context? = null) {
        // With no interactor nothing loads, and the loading overlay is never shown.
        val interactor = homeInteractor ?: return
        baseActivity?.showLoading()
        interactor.loadCategories { error, loaded ->
            if (error != null) {
                // categories and isContentLoaded stay as they were, so the next show tries again.
                baseActivity?.hideLoading()
                showAndTrackServiceError()
                return@loadCategories
            }
            categories = loaded
            // This is set before the items load, so a failure loading items does not cause a
            // reload on the next show.
            isContentLoaded = true
            // Only the first DEFAULT_ROW_COUNT categories get their items now, and take returns
            // them all when there are fewer; the rest come later through onLoadContentAt.
            interactor.refreshContent(loaded.take(HomeContentView.DEFAULT_ROW_COUNT)) { contentError, _ ->
                if (contentError != null) showAndTrackServiceError()
                // This runs even after an item error, so the categories still appear with whatever
                // items they already hold.
                displayAllCategoriesContent()
            }
        }
    }

    /**
     * Shows the loaded categories, or the no-content prompt when there are none.
     */
    fun displayAllCategoriesContent() {
        baseActivity?.hideLoading()
        view?.setCategories(categories)
        // The view receives the empty list first, then shows the no-content prompt over it.
        if (categories.isEmpty()) view?.showNoContent()
    }

    /**
     * Shows the offline prompt and tracks the failure.
     */
    fun showAndTrackServiceError() {
        view?.showOfflinePrompt()
        // The event is tagged with the runtime class's simple name, so a subclass reports under
        // its own name.
        SessionManager.getInstance().screenName(javaClass.simpleName).action("Service Error").send()
    }

    fun onMenuKey(event: KeyEvent?) {
        baseActivity?.showNavigationMenu()
    }

    /**
     * Returning false leaves every key press to the other handlers.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    /** Shows the media on air, when there is one, in the title. */
    fun setLiveStatus(media: MediaItem?) {
        // For a null or non-live item nothing changes, and the previous title stays.
        if (media?.isLive == true) activity?.title = activity.getString(R.string.live) + ": " + media.title
    }

    /**
     * Plays from the stored position when [resume] is true, else from the start.
     */
    fun onResumeOrRestartDecision(resume: Boolean) {
        // Does nothing until an item has been focused or selected.
        val content = selectedContent ?: return
        // With resume true and resumePosition at 90000, playback starts at 90000 ms; with resume
        // false it starts at 0.
        openScreenOrAccountScreen(content, VideoPresenter(content, if (resume) resumePosition else 0L))
    }

    /**
     * Opens [screen], or the account screen first when [content] is premium and no one is signed
     * in.
     */
    fun openScreenOrAccountScreen(content: MediaItem, screen: Screen<*>) {
        // When no session is found, the user counts as not signed in.
        val signedIn = SessionLookup.findSession(this)?.isAuthenticated() == true
        // A non-premium item opens screen whether or not anyone is signed in.
        navigator.goTo(if (content.isPremium && !signedIn) AccountScreen(javaClass.simpleName) else screen)
    }

    override fun onContentSelected(item: MediaItem, index: Int) {
        // Passes this class's simple name to the springboard as the screen it came from.
        navigator.goTo(MovieSpringboardScreen(item, javaClass.simpleName))
    }

    override fun onContentFocused(item: MediaItem, index: Int) {
        // Focus only records the item, for a later resume-or-restart decision.
        selectedContent = item
    }

    override fun onVideoFocused(item: MediaItem, index: Int) {
        selectedContent = item
    }

    override fun onVideoSelected(item: MediaItem, index: Int) {
        selectedContent = item
        // Selecting a video directly always starts it from 0 and does not use resumePosition.
        openScreenOrAccountScreen(item, VideoPresenter(item, 0L))
    }

    override fun onGuideSelected(guide: Guide) {
        navigator.goTo(GuideScreen(guide))
    }

    override fun onSeriesSelected(series: Series) {
        // The springboard gets a MediaItem built from only the series' id, title and description.
        navigator.goTo(SeriesSpringboardScreen(MediaItem(id = series.id, title = series.title, description = series.description)))
    }

    override fun onSeriesFocused(series: Series, index: Int) {
    }

    override fun onViewAllSelected(item: ViewAllItem) {
        navigator.goTo(ChannelsScreen(item.category))
    }

    /**
     * Loads the items of the rows from [index] on, a few at a time, and redraws them.
     */
    override fun onLoadContentAt(index: Int) {
        val interactor = homeInteractor ?: return
        // drop then take picks up to ROW_REFRESH_COUNT rows starting at index, and an index at or
        // past the end gives an empty list. The rows are redrawn from index only when loading
        // succeeds.
        interactor.refreshContent(categories.drop(index).take(HomeContentView.ROW_REFRESH_COUNT)) { error, _ ->
            if (error == null) view?.refreshRows(index)
        }
    }
}
