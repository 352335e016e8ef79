/*
 * Displays a program guide, optionally with a country menu, and reports schedule views to
 * analytics. On subscribe, when country selection is enabled, it fills the view's country from the
 * user's location. It then asks the guide interactor for the menu options and for extra details
 * that set the brand used in analytics paths. Choosing a country loads that country's guide, and
 * each callback either shows the data or shows the no-guide state. Back and close open the home
 * screen through the navigation menu when that menu is enabled and the navigator is at its root;
 * otherwise they pop the back stack.
 */
package tv.floatleft.flicore.ui.simpleGuide

import android.content.Context
import android.os.Handler
import android.view.KeyEvent

import androidx.annotation.Keep

import tv.floatleft.flicore.session.SessionManager
import app.shared.core.config.AppConfig
import app.content.model.Guide
import app.shared.core.input.key.KeyEventListener
import lib.shared.core.ui.base.BaseScreen
import app.shared.core.ui.base.extensions.appConfiguration
import app.shared.core.ui.base.extensions.appServices
import lib.core.main.ui.base.screen.baseActivity
import app.country.select.CountryListener
import app.country.select.GuideMenuView
import app.shared.core.ui.guide.interactor.GuideInteractor
import app.shared.core.ui.guide.interactor.GuideInteractorImpl
import app.shared.core.ui.navigation.util.backStackOf
import app.shared.core.ui.navmenu.MenuDestination
import app.shared.core.ui.navmenu.NavigationMenu

@Keep
class SimpleGuideScreen : BaseScreen<GuideMenuView>(), KeyEventListener, CountryListener {


    companion object {
        const val TAG = "SimpleGuideScreen"
    }

    /**
     * Orientation recorded in onSubscribe; exitOnUnSubscribe compares the current orientation
     * against it.
     */
    private var currentOrientation: Int = 0

    /**
     * Set to true by handleBack when a back press at the root is left to the navigation menu, and
     * read by exitOnUnSubscribe.
     */
    var navigationMenuExit = false
    private var guide: Guide = Guide()
    private var guideMenuOptions: List<String> = emptyList()
    /**
     * Its pending callbacks and messages are cleared after each successful load and on
     * unsubscribe.
     */
    private val guideHandler = Handler()
    /**
     * Country name from the user's location, or empty when none is available.
     */
    private var country: String = ""
    /**
     * Channel code filled by loadGuideOtherDetails and appended to the analytics screen path.
     */
    private var brand: String = ""
    /**
     * Built on first use, so appServices() with its configLoader and appConfiguration() must be
     * non-null by then, or the !! throws.
     */
    private val guideInteractor: GuideInteractor by lazy {
        GuideInteractorImpl(appServices()?.configLoader!!, appConfiguration()!!)
    }

    /**
     * True only when the navigation menu is enabled and either back was handed to the menu or the
     * orientation still matches the one recorded at subscribe, meaning no rotation happened.
     */
    private fun exitOnUnSubscribe(): Boolean {
        if (AppConfig.screenSettings().navigationMenu().isEnabled()) {
            if (navigationMenuExit || view.resources.configuration.orientation == currentOrientation) {
                return true
            }
        }
        return false
    }

    private fun loadGuideContent(menuGuideSelection: String) {
        baseActivity?.showLoading()
        // The current guide goes in with the selection. Only a non-null result replaces it. An
        // error shows the no-data state; both hide loading.
        guideInteractor.loadGuide(guide, menuGuideSelection, { error: Throwable?, retrievedGuide: Guide? ->
            when {
                error != null -> {
                    view?.showNoGuide()
                    baseActivity?.hideLoading()
                }
                // If the error and the guide are both null, neither branch runs and the loading
                // indicator stays shown.
                retrievedGuide != null -> {
                    guide = retrievedGuide
                    parseGuideData(retrievedGuide)
                    baseActivity?.hideLoading()
                    guideHandler.removeCallbacksAndMessages(null)
                }
            }
        })
    }

    private fun loadGuideMenuOptions() {
        baseActivity?.showLoading()
        // Options are cleared before the request, so a failed load leaves none. hideLoading runs
        // after either outcome.
        guideMenuOptions = emptyList()
        guideInteractor.loadMenuOptions { error: Throwable?, retrievedGuideMenuOptions: List<String>? ->
            when {
                error != null -> view?.showNoGuide()
                retrievedGuideMenuOptions != null -> {
                    guideMenuOptions = retrievedGuideMenuOptions
                    parseGuideMenuOptionsData(retrievedGuideMenuOptions)
                    guideHandler.removeCallbacksAndMessages(null)
                }
            }
            baseActivity?.hideLoading()
        }
    }

    private fun loadGuideOtherDetails() {
        baseActivity?.showLoading()
        guideMenuOptions = emptyList()
        guideInteractor.loadOtherDetails { error: Throwable?, retrievedGuideOtherSettings: Map<String, String>? ->
            when {
                error != null -> view?.showNoGuide()
                // Without a "channelCode" entry the brand stays empty, as it is until this
                // returns, so analytics sent earlier go to "/Schedule/".
                retrievedGuideOtherSettings != null -> brand = retrievedGuideOtherSettings["channelCode"] ?: ""
            }
            baseActivity?.hideLoading()
        }
    }

    /**
     * This function helps to format the response received by the server and display it on the UI
     */
    private fun parseGuideData(retrievedGuideData: Guide) {
        // A guide with no channels counts as no data. Otherwise the view positions itself at the
        // guide's own startIndex.
        if (!retrievedGuideData.channels.isEmpty()) {
            view?.showGuide(retrievedGuideData)
            view?.setStartIndex(retrievedGuideData.startIndex)
        } else {
            view?.showNoGuide()
        }
        // Analytics
        SessionManager.getInstance().screenName("/Schedule/${brand}").action("Display LSG").send()
    }

    /**
     * This function helps to format the response received by the server and display it on the UI
     */
    private fun parseGuideMenuOptionsData(retrievedGuideMenuOptionsData: List<String>) {
        // An empty option list shows the no-guide state. Either way the display is reported; with
        // brand "ABC" the path is "/Schedule/ABC".
        if (!retrievedGuideMenuOptionsData.isEmpty()) {
            view?.showMenu(retrievedGuideMenuOptionsData)
        } else {
            view?.showNoGuide()
        }
        // Analytics
        SessionManager.getInstance().screenName("/Schedule/${brand}").action("Display LSG").send()
    }

    /**
     * Tracks the current screen to analytics
     */
    private fun trackScreenView() {
        // Unlike the parse methods, this path has no brand suffix, and it is sent once per
        // subscribe.
        SessionManager.getInstance().screenName("/Schedule").action("Schedule").send()
    }

    fun close() {
        baseActivity?.hideLoading()
        // At the root with the menu enabled there is no screen to pop, so the home screen is
        // opened through the menu instead.
        if (AppConfig.screenSettings().navigationMenu().isEnabled() && navigator.atRoot()) {
            // Opens the home screen through the navigation menu
            val activity = baseActivity
            activity?.let { NavigationMenu.navigateTo(it, MenuDestination.HomeScreen) }
        } else {
            backStackOf(navigator).goBack()
        }


    }

    /**
     * Returning false at the root leaves the back press unhandled so the side menu can take it.
     * Every other case closes the screen and returns true.
     */
    override fun handleBack(): Boolean {
        if (AppConfig.screenSettings().navigationMenu().isEnabled() && navigator.atRoot()) {
            //Lets provide users the chance to enter the main menu via the side menu
            navigationMenuExit = true
            return false
        } else {
            close()
        }
        return true
    }


    /**
     * The chosen country is both shown in the view and used as the guide selection, together with
     * the current guide.
     */
    override fun onCountrySelected(country: String) {
        view.countryName = country
        loadGuideContent(country)
    }

    /**
     * Both key handlers delegate to KeyEventListener's default implementations, chosen by the
     * explicit super qualifier.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
            super<KeyEventListener>.onKeyDown(keyCode, event)

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean =
            super<KeyEventListener>.onKeyUp(keyCode, event)

    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)
        // Without country selection no menu or details are requested, so brand stays empty and no
        // guide is loaded here.
        if (AppConfig.guideSettings().isCountrySelectionEnabled()) {
            country = appServices()?.userSession?.location?.countryName ?: ""
            view.countryName = country
            // Requests the guide menu options and the other guide details
            loadGuideMenuOptions()
            loadGuideOtherDetails()
        }
        // Recorded after the view exists so exitOnUnSubscribe can tell whether a rotation
        // happened.
        currentOrientation = view.resources.configuration.orientation
        trackScreenView()
    }


    /**
     * Hides loading in case a request is still running, and drops any queued handler work when the
     * screen goes away.
     */
    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)
        baseActivity?.hideLoading()
        SessionManager.getInstance().currentScreen = null //clears the current analytics screen

        guideHandler.removeCallbacksAndMessages(null)
    }


    override fun createView(context: Context?): GuideMenuView {
        // The view receives the current guide, which is empty until a load, and this screen as its
        // listener. A null context throws here.
        return GuideMenuView(context!!, guide, this)
    }

}
