/*
 * Shows the signed-in user's own media by reusing HomeScreen's category display with a
 * UserMediaInteractor. Signed-out users get a login-required view, and D-pad up goes to the main
 * presenter. Loading runs as three asynchronous steps: an auth check, then a category load, then a
 * content refresh. Each step starts from the previous step's success callback inside
 * ScreenTasks.run, and any failure hides the loading indicator and ends the chain.
 */
package tv.floatleft.flicore.ui.usermedia

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import tv.floatleft.flicore.R
import lib.shared.core.messaging.bus.postEvent
import lib.shared.core.messaging.events.LoadingStateEvent
import lib.shared.core.ui.base.screen.ScreenTasks
import lib.core.main.ui.base.screen.baseActivity
import lib.core.main.ui.base.screen.configLoader
import lib.shared.core.ui.base.screen.session
import lib.shared.core.ui.base.screen.sessionTracker
import lib.shared.core.ui.usermedia.interactor.UserMediaInteractor
import tv.floatleft.flicore.ui.home.HomeScreen

@Keep
class UserMediaScreen : HomeScreen() {

    companion object {
        const val TAG = "UserMediaScreen"
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // When signed out the main presenter handles D-pad up and the event is not consumed
                if (session?.isAuthenticated == false) {
                    baseActivity?.mainPresenter?.handleDpadUp()
                    return false
                } else {
                    // When signed in, or when session is null, D-pad up is consumed and does
                    // nothing here.
                    return true
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    override fun onSubscribe(context: Context?) {
        // A null session counts as signed in here, because only an explicit false shows the login
        // prompt.
        if (session?.isAuthenticated == false) {
            view.showLoginRequired()
        } else {
            baseActivity?.title = context?.resources?.getString(R.string.userMedia)
            // Rebuilt on every subscribe. Throws if the config loader or session tracker is
            // missing.
            homeInteractor = UserMediaInteractor(configLoader!!, sessionTracker!!, categories)

            // Content that is already loaded is redrawn instead of being requested again.
            if (!isContentLoaded) {
                requestContentData()
            } else {
                displayAllCategoriesContent()
            }
        }
        view.showContent()
    }

    override fun requestContentData(context: Context?) {
        baseActivity?.showLoading()
        // Checks the authentication, then loads the categories and finally their content
        ScreenTasks.run(this) {
            // If homeInteractor is null, no step runs and the loading indicator stays shown.
            homeInteractor?.checkAuth { throwable, result ->
                when {
                    throwable != null -> {
                        baseActivity?.hideLoading()
                        showAndTrackServiceError()
                        // This return only leaves the callback; the later steps sit in the else
                        // branch, so they never run after an error.
                        return@checkAuth
                    } else -> ScreenTasks.run(this) {

                        homeInteractor?.loadCategories { throwable, result ->
                            categories = result
                            // By this point categories has already been overwritten with result,
                            // even when loading failed.
                            when {
                                throwable != null -> {
                                    baseActivity?.hideLoading()
                                    // An IllegalStateException cause is shown as an expired
                                    // session, and any other error as a service error.
                                    if (throwable.cause is IllegalStateException) {
                                        view.showSessionExpired()
                                    } else {
                                        showAndTrackServiceError()
                                    }
                                    return@loadCategories
                                }
                                else -> ScreenTasks.run(this, {

                                    // Fetches content for the categories just loaded. On success
                                    // it displays them and posts LoadingStateEvent(false), the
                                    // only path here that does not call hideLoading directly.
                                    homeInteractor?.refreshContent(result) { throwable, result ->
                                        when {
                                            throwable != null -> {
                                                baseActivity?.hideLoading()
                                                showAndTrackServiceError()
                                                return@refreshContent
                                            }
                                            else -> {
                                                displayAllCategoriesContent()
                                                postEvent(LoadingStateEvent(false))
                                            }
                                        }
                                    }
                                })

                            }
                        }
                    }
                }
            }
        }
    }

}
