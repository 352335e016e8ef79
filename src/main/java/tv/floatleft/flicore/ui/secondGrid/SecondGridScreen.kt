/*
 * Shows a grid of media for one category, reusing the home screen's loading and display flow. A
 * category passed to the constructor becomes the only entry in the inherited category list.
 * onSubscribe then builds a SecondGridInteractor from that list and the category, and either loads
 * content or redraws what is already loaded. Selecting an item follows the grid-selection setting:
 * it opens a second home screen, plays the item directly with an optional resume prompt, or
 * otherwise opens a movie springboard.
 */
package tv.floatleft.flicore.ui.secondGrid

import android.content.Context

import androidx.annotation.Keep

import tv.floatleft.flicore.session.SessionManager as EventTracker
import tv.floatleft.flicore.R
import app.shared.core.config.AppConfig
import app.content.model.Category
import app.content.model.MediaItem
import app.shared.core.ui.UserStateEvent
import app.shared.core.ui.base.extensions.appConfiguration
import lib.core.main.ui.base.screen.baseActivity
import app.shared.core.ui.base.extensions.configLoader
import app.shared.core.ui.base.extensions.showResumeDialog
import app.shared.core.ui.base.extensions.userSession
import app.shared.core.ui.home.HomeView
import app.shared.core.ui.navigation.state.NavigationState
import video.playback.VideoPresenter
import app.shared.core.ui.secondgrid.interactor.SecondGridInteractor

import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

@Keep
class SecondGridScreen(var category: Category? = null) : HomeScreen() {


    companion object {
        const val TAG = "SecondGridScreen"
    }

    /**
     * With a null category the inherited categories list is left unchanged.
     */
    init {
        // Starts with the category passed in from forward navigation
        category?.let { cat ->
            categories = listOf(cat)
        }
    }

    /**
     * The settings are checked in order, so if both opensSecondHome and playsDirectly are true,
     * the second home screen wins. If neither is true, the springboard opens. TAG is passed to the
     * destination screen.
     */
    override fun onContentSelected(content: MediaItem, index: Int) {
        if (AppConfig.screenSettings().gridSelection().opensSecondHome()) {
            navigator.goTo(SecondHomeScreen(content, TAG))
        } else if (AppConfig.screenSettings().gridSelection().playsDirectly()) {
            // selectedContent and resumePosition are stored on the screen so
            // onResumeOrRestartDecision can use them after the dialog closes. The error argument
            // is not checked, and a null position counts as 0. For example, 90000 ms shows the
            // dialog, while null or 0 opens the player from the start. If homeInteractor is null,
            // nothing happens.
            homeInteractor?.fetchResumePosition(content) { error: Throwable?, resumePositionMillis: Long? ->
                selectedContent = content
                resumePosition = resumePositionMillis ?: 0L
                if (resumePosition > 0L) {
                    showResumeDialog({ choice -> onResumeOrRestartDecision(choice) })
                } else {
                    openScreenOrAccountScreen(content, VideoPresenter(content, resumePosition))
                }
            }
        } else {
            navigator.goTo(MovieSpringboardScreen(content, TAG))
        }
    }

    /**
     * The interactor is rebuilt on every subscribe, before any data request that uses it.
     * configLoader() and appConfiguration() must be non-null here, or the !! throws.
     */
    override fun onSubscribe(context: Context?) {
        NavigationState.setActive(true)
        baseActivity?.title = context?.resources?.getString(R.string.second_grid_title)
        // Init interactors
        homeInteractor = SecondGridInteractor(configLoader()!!, appConfiguration()!!, categories, category)
        // Request data from server if the content has not been loaded
        if (!isContentLoaded) {
            requestContentData()
        } else {
            // Content is already loaded; it is requested again only when configured so
            if (AppConfig.contentSettings().reloadOnReturn().isEnabled()) {
                // On a reload the splash overlay is hidden first and the data is fetched again.
                // With reloading off, the loaded content is redrawn without any request.
                baseActivity?.hideSplashOverlay()
                requestContentData()  //send the request on to load data
            } else {
                displayAllCategoriesContent()
            }

        }
        // The view is initialized in every branch, after any load request has been issued.
        view.initialize()


        // Analytics
        val authenticated: Boolean = userSession()?.isAuthenticated ?: false
        // A missing session is reported as not authenticated.
        EventTracker.track(
                UserStateEvent(
                        authenticated
                )
        )
    }

    override fun createView(context: Context?): HomeView {
        // A null context throws here.
        return HomeView(context!!)
    }

}
