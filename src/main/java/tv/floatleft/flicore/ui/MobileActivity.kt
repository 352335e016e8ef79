/*
 * Hosts the single-activity phone UI. It picks the root screen of a Magellan navigator from the
 * auth, paywall and menu configuration, then updates the toolbar after each navigation:
 * visibility, navigation icon, logo or title, and search icon. When casting is enabled, it turns
 * Google Cast state changes into CastStateStore updates and connect or disconnect events. On
 * resume it subscribes to provider updates to bind the provider icon. Key presses go to the event
 * bus, then to the current screen, and only then to home-back handling or the superclass.
 */
package tv.floatleft.flicore.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.IntroductoryOverlay

import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.EventBus
import lib.core.main.data.domain.KeyPressEvent
import tv.floatleft.flicore.session.SessionManager
import app.common.core.analytics.events.CastStateEvent
import app.common.core.auth.ProviderIconBinder
import app.common.core.cast.CastStateStore
import app.shared.core.config.AppConfig
import tv.floatleft.flicore.data.domain.ContentItem
import tv.floatleft.flicore.ui.overlay.GenericOverlayView
import app.common.core.support.LifecycleDelegate
import app.support.util.IdSanitizer
import app.common.core.support.util.ViewUtils
import app.ui.base.BaseActivity
import app.common.core.ui.provider.info.widget.ProviderInfoView
import tv.floatleft.flicore.ui.navigationmenu.ScreenType

import com.wealthfront.magellan.ActionBarConfig
import com.wealthfront.magellan.NavigationType
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
import com.wealthfront.magellan.transitions.DefaultTransition

import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import app.shared.core.input.key.KeyEventListener
import media.app.core.support.input.KeyEventHandler
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.search.SearchScreen

class MobileActivity : BaseActivity() {

    /**
     * Holds the Cast introductory overlay while it is shown. showCastIntroOverlay removes any
     * earlier one before building a new one, and the dismiss listener sets this back to null.
     */
    var introOverlay: IntroductoryOverlay? = null
    /**
     * Provider subscription made in onResume when provider tracking is on. onPause unsubscribes it
     * and sets it to null, so each resume starts from a fresh subscription.
     */
    var subscription: Subscription? = null
    /**
     * At root with the menu enabled, holds the root screen's simple class name. After the options
     * icon is clicked, holds OptionsScreen's name. onNavigate compares it with
     * ScreenType.OptionsScreen.name to choose the options back icon over the plain one.
     */
    var currentScreenName: String? = null
    /**
     * Gets onCreate, onResume and onActivityResult from this activity, each after the superclass
     * call.
     */
    private val lifecycleDelegate = LifecycleDelegate(this)

    /**
     * With animation, the toolbar is also slid back to y = 0, undoing the upward offset that
     * hideToolbar applies.
     */
    private fun showToolbar(animated: Boolean) {

        if (!animated) {
            findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
            return
        }

        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
        findViewById<Toolbar>(R.id.toolbar).animate().y(0f).start()
    }

    /**
     * Showing the logo hides the title. Hiding the logo leaves the title as it was.
     */
    private fun setToolbarLogoVisible(visible: Boolean) {
        if (visible) {
            findViewById<ImageView>(R.id.toolbar_logo).visibility = View.VISIBLE
            setToolbarTitle(false)
        } else {
            findViewById<ImageView>(R.id.toolbar_logo).visibility = View.GONE
        }
    }

    /**
     * Showing the title hides the logo through setToolbarLogoVisible(false), which does not call
     * back here, so the pair never recurses. A null title keeps the current text, and a given
     * title is upper-cased.
     */
    private fun setToolbarTitle(visible: Boolean, title: String? = null) {
        if (visible) {
            findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE
            if (title != null) {
                findViewById<TextView>(R.id.toolbar_title).text = title.toUpperCase()
            }
            setToolbarLogoVisible(false)
        } else {
            findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
        }
    }

    /**
     * Resolves the theme's actionBarSize to pixels and returns 0 if the attribute does not
     * resolve. For example, 56dp at density 3.0 gives 168 px.
     */
    private fun getActionBarHeight() = TypedValue().run {
        var actionBarHeight = 0
        if (theme.resolveAttribute(androidx.appcompat.R.attr.actionBarSize, this, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(data, resources.displayMetrics)
        }
        actionBarHeight
    }

    /**
     * ScreenType.valueOf throws IllegalArgumentException when screenType() names no constant. The
     * map key is not used.
     */
    private fun createScreenForEntry(entry: Map.Entry<String, FLIConfigModel.MenuItem>): Screen<*> =
        createScreen(ScreenType.valueOf(entry.value.screenType()), entry.value)

    /**
     * Without animation the toolbar becomes INVISIBLE and keeps its space. With animation it
     * slides up by the action bar height (168 px moves it to y = -168) and turns GONE only when
     * the animation ends.
     */
    private fun hideToolbar(animated: Boolean) {

        if (!animated) {
            findViewById<Toolbar>(R.id.toolbar).visibility = View.INVISIBLE
            return
        }

        findViewById<Toolbar>(R.id.toolbar).animate().y(-getActionBarHeight().toFloat())
            .withEndAction { findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE }.start()
    }

    /**
     * The icon appears only when search is enabled in config. Otherwise its visibility is left
     * unchanged.
     */
    private fun showSearchIcon() {
        if (AppConfig.uiConfig().isSearchEnabled()) {
            findViewById<ImageView>(R.id.search_icon).visibility = View.VISIBLE
        }
    }

    private fun hideSearchIcon() {
        findViewById<ImageView>(R.id.search_icon).visibility = View.GONE
    }

    private fun setToolbarBackgroundResource(resId: Int) {
        findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(resId)
    }

    //Set up the default toolbar look as when the screen first renders
    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        findViewById<TextView>(R.id.toolbar_title).text = resources.getString(R.string.home)

        // getIdentifier returns 0 when no drawable named toolbar_logo exists. That 0 is stored as
        // the logo's tag, and updateToolbarLogoState later reads it to fall back to the home
        // title.
        val resourceId = resources.getIdentifier("toolbar_logo", "drawable", packageName)

        findViewById<ImageView>(R.id.toolbar_logo).setImageResource(resourceId)
        findViewById<ImageView>(R.id.toolbar_logo).setTag(resourceId)

        if (AppConfig.uiConfig().isSearchEnabled()) {
            // The listener is attached only under the same search flag that showSearchIcon checks.
            findViewById<ImageView>(R.id.search_icon).setOnClickListener(SearchIconClickListener)
        }
    }

    private fun updateToolbarLogoState() {
        // Reads the tag set by setUpToolbar or onNavigate, so one of them must run first: the cast
        // needs a non-null Int. A tag of 0 shows the home string as the title; any other id shows
        // the logo and hides the title.
        when (findViewById<ImageView>(R.id.toolbar_logo).tag as Int) {
            0 -> setToolbarTitle(true, resources.getString(R.string.home))
            else -> setToolbarLogoVisible(true)
        }
    }

    private fun showCastIntroOverlay() {

        // Removing the earlier overlay first keeps at most one of them attached.
        if (introOverlay != null) {
            introOverlay?.remove()
        }

        if (findViewById<MediaRouteButton>(R.id.media_route_button) != null) {
            // The overlay is built only when the Cast button is visible on screen. It is posted to
            // the current thread's looper, so building and showing happen after this callback
            // returns. setSingleTime limits it to one showing.
            if (ViewUtils.isShownOnScreen(findViewById<MediaRouteButton>(R.id.media_route_button))) {
                Handler().post {
                    introOverlay = IntroductoryOverlay.Builder(this@MobileActivity, findViewById<MediaRouteButton>(R.id.media_route_button))
                        .setTitleText("Introducing Cast")
                        .setOverlayColor(R.color.cast_introductory_overlay_color)
                        .setSingleTime()
                        .setOnOverlayDismissedListener(IntroductoryOverlay.OnOverlayDismissedListener { introOverlay = null })
                        .build()
                    introOverlay?.show()
                }
            }
        }
    }

    /**
     * With a non-null state, visible() chooses between showing and hiding the toolbar and
     * animated() is passed as the animated flag.
     */
    override fun onNavigate(state: ActionBarConfig?) {
        super.onNavigate(state)

        // The click listener set below captures this navigator and calls atRoot() when clicked,
        // not when this method runs.
        val navigator = SingleActivity.getNavigator()

        if (state != null) {

            if (state.visible()) {
                showToolbar(state.animated())
            } else {
                hideToolbar(state.animated())
            }

            // When atRoot() is true, the toolbar gets the search icon plus either no navigation icon
            // (menu enabled) or the options icon; otherwise it gets a back icon.
            if (navigator.atRoot()) {

                showSearchIcon()

                if (AppConfig.uiConfig().navigation().isMenuEnabled()) {
                    // At root with the menu, the logo drawable and its tag are reset as in
                    // setUpToolbar. The navigation icon is removed because the menu handles
                    // navigation.
                    currentScreenName = navigator.currentScreen().javaClass.simpleName

                    val resourceId = resources.getIdentifier("toolbar_logo", "drawable", packageName)

                    findViewById<ImageView>(R.id.toolbar_logo).setImageResource(resourceId)
                    findViewById<ImageView>(R.id.toolbar_logo).setTag(resourceId)

                    findViewById<Toolbar>(R.id.toolbar).navigationIcon = null
                    findViewById<Toolbar>(R.id.toolbar).navigationContentDescription = null
                } else {
                    // Cleared, and the toolbar's own background restored, so later screens get the
                    // plain back icon and toolbar unless options is opened again.
                    currentScreenName = null
                    setToolbarBackgroundResource(R.color.toolbar)

                    // The icon is tinted with navigation_icon_color, as is the back icon set in
                    // the non-root branch.
                    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.navigation_icon)
                    findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(ContextCompat.getColor(applicationContext, R.color.navigation_icon_color))
                    findViewById<Toolbar>(R.id.toolbar).navigationContentDescription = resources.getString(R.string.options_toolbar_title)
                }

                // Runs after the menu branch has refreshed the tag, so the logo or home title
                // matches the current drawable.
                updateToolbarLogoState()

            } else {

                hideSearchIcon()

                // A screen opened from options shows the options-style back icon. Every other
                // non-root screen gets the plain back icon.
                if (currentScreenName == ScreenType.OptionsScreen.name) {
                    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.options_back)
                } else {
                    findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
                }

                findViewById<Toolbar>(R.id.toolbar).navigationIcon?.setTint(ContextCompat.getColor(applicationContext, R.color.navigation_icon_color))
                findViewById<Toolbar>(R.id.toolbar).navigationContentDescription = resources.getString(R.string.back)

                // With the always-shown flag, the logo is made visible and the title's visibility
                // is left as it was.
                if (AppConfig.featureConfig().isToolbarLogoAlwaysShown()) {
                    findViewById<ImageView>(R.id.toolbar_logo).visibility = View.VISIBLE
                } else {
                    // The activity title is cast to String, so it must have been set as a String
                    // rather than another CharSequence.
                    setToolbarTitle(true, title as String)
                }
            }

            // The listener is replaced on every state. When atRoot() is true, a click does something
            // only with the menu disabled: it opens options and switches the toolbar to the
            // options style. Otherwise the current screen's handleBack gets the first chance and
            // goBack() runs only if it returns false.
            findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
                if (navigator.atRoot()) {
                    if (!AppConfig.uiConfig().navigation().isMenuEnabled()) {
                        navigator.goTo(OptionsScreen())
                        SessionManager.event().action("Options Click").label("").send()
                        setToolbarBackgroundResource(R.drawable.options_toolbar_background)
                        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.options_back)
                        // Read on the next non-root navigation to pick options_back. The non-menu
                        // root branch clears it when navigation returns to root.
                        currentScreenName = ScreenType.OptionsScreen.name
                    }
                } else {
                    if (!navigator.currentScreen().handleBack()) {
                        navigator.goBack()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request and result codes reach the delegate. The Intent is not passed.
        lifecycleDelegate.onActivityResult(requestCode, resultCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setUpToolbar()

        // castStateListener and castContext are assigned only inside this block. onResume uses
        // them with !! under the same config check.
        if (AppConfig.castConfig().isEnabled()) {

            findViewById<MediaRouteButton>(R.id.media_route_button).visibility = View.VISIBLE
            findViewById<MediaRouteButton>(R.id.media_route_button).setOnClickListener(CastButtonClickListener)
            CastButtonFactory.setUpMediaRouteButton(applicationContext, findViewById<MediaRouteButton>(R.id.media_route_button))

            castStateListener = CastStateListener {
                // Every state except NO_DEVICES_AVAILABLE means a device is available, so the
                // intro overlay is tried.
                if (it != CastState.NO_DEVICES_AVAILABLE) {
                    showCastIntroOverlay()
                }

                // Events are published only on transitions. NOT_CONNECTED publishes a disconnect
                // only if the store was connected, and CONNECTED publishes a connect only if it
                // was disconnected, so two CONNECTED states in a row publish once.
                // NO_DEVICES_AVAILABLE stores disconnected without an event. Other states leave
                // the store unchanged.
                when (it) {
                    CastState.NO_DEVICES_AVAILABLE -> {
                        CastStateStore.setState(CastStateStore.disconnectedState())
                    }

                    CastState.NOT_CONNECTED -> {
                        if (CastStateStore.currentState() == CastStateStore.connectedState()) {
                            SessionManager.publish(CastStateEvent(CastStateStore.disconnectedAction()))
                        }
                        CastStateStore.setState(CastStateStore.disconnectedState())
                    }

                    CastState.CONNECTED -> {
                        if (CastStateStore.currentState() == CastStateStore.disconnectedState()) {
                            SessionManager.publish(CastStateEvent(CastStateStore.connectedAction()))
                        }
                        CastStateStore.setState(CastStateStore.connectedState())
                    }

                    else -> {}
                }
            }

            castContext = CastContext.getSharedInstance(this)

            // Captures the session current at creation, which is null when none is active.
            castSession = castContext.sessionManager.currentCastSession
        }

        // Both overlay flags must be on. The overlay view is given the root container and the
        // navigator, and is added to the overlay frame.
        if (AppConfig.overlayConfig().isEnabled() && AppConfig.overlayConfig().isMobileEnabled()) {
            val frameLayout = findViewById<FrameLayout>(R.id.generic_overlay_frame)
            val container = findViewById<FrameLayout>(R.id.rootContainer)
            val navigator = SingleActivity.getNavigator()
            val genericOverlayView = GenericOverlayView(this, container, navigator)
            frameLayout.addView(genericOverlayView)
        }

        lifecycleDelegate.onCreate()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every key is handed on to the screen shown (ContentScreen takes the menu key).
        EventBus.post(KeyPressEvent(keyCode, event))
        // The screen shown sees the key first; a key it handles goes no further.
        val shown = SingleActivity.getNavigator().currentScreen()
        if ((shown as? KeyEventListener)?.onKeyDown(keyCode, event) == true ||
            (shown as? KeyEventHandler)?.onKeyDown(keyCode, event) == true) return true
        // Back on HomeScreen with home-back handling configured goes to mainPresenter.onHomeBack
        // and is consumed. Every other key falls to the superclass.
        return if (keyCode == KeyEvent.KEYCODE_BACK && AppConfig.uiConfig().navigation().isHomeBackHandled()
            && SingleActivity.getNavigator().currentScreen() is HomeScreen) {
            mainPresenter.onHomeBack()

            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Only the data URI of the new intent is copied into the existing intent, before super.
        // onResume reads it for deep links. A null new intent clears the data.
        this.intent.data = intent?.data
        super.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()

        // A live subscription is unsubscribed and cleared. One already unsubscribed stays in the
        // field until onResume replaces it.
        if (subscription == null || !subscription!!.isUnsubscribed) {
            subscription?.unsubscribe()
            subscription = null
        }

    }

    override fun onResume() {
        super.onResume()

        if (AppConfig.castConfig().isEnabled()) {
            // Removing before adding means repeated resumes never register the listener twice.
            castContext.removeCastStateListener(castStateListener!!)
            castContext.addCastStateListener(castStateListener!!)
        }

        if (AppConfig.authConfig().isProviderTrackingEnabled()) {

            // observeOn places onNext, which changes views, on the main thread.
            subscription = appState.providerSubject()?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.immediate())
                ?.subscribe(object : Observer<ContentItem> {

                    override fun onCompleted() {

                    }

                    override fun onNext(provider: ContentItem?) {

                        if (authManager?.isAuthenticated() == true && AppConfig.authConfig().isProviderIconEnabled()) {

                            // When screenList is null or empty and a provider arrives, a one-item
                            // list is built from the provider's id, name and logo. Otherwise
                            // screenList is passed as it is.
                            val screens = if (screenList.isNullOrEmpty() && provider != null) {
                                listOf(ContentItem(provider.id, provider.name, provider.logo))
                            } else {
                                screenList
                            }

                            ProviderIconBinder.bind(screens, provider, findViewById<ImageView>(R.id.provider_icon), this@MobileActivity)

                            // A click listener is set only when the provider has info. Each click
                            // adds a new ProviderInfoView to the overlay frame. When info is null,
                            // a listener set earlier is left in place.
                            if (provider?.info != null) {
                                findViewById<ImageView>(R.id.provider_icon).isClickable = true
                                findViewById<ImageView>(R.id.provider_icon).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        findViewById<FrameLayout>(R.id.generic_overlay_frame).addView(ProviderInfoView(getApplicationContext(), provider.info!!))
                                    }
                                })
                            }
                        } else {
                            // Not authenticated or icon disabled: the icon is hidden only when no
                            // provider tag is set, meaning replaceToolbarProviderIcon has not
                            // shown one.
                            if (findViewById<ImageView>(R.id.provider_icon).tag == null) {
                                findViewById<ImageView>(R.id.provider_icon).visibility = View.GONE
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        e?.printStackTrace()
                    }
                })

            // The current provider is pushed into the subject after subscribing, so the icon
            // updates at once instead of waiting for the next change.
            val currentProvider = appState.currentProvider()
            if (currentProvider != null) {
                appState.providerSubject()?.onNext(currentProvider)
            }
        }

        // The intent scheme is compared with deepLinkHost ignoring case, so a scheme that differs
        // only in case still matches. A match returns to root without animation and clears the
        // data, so the same link is not handled again on the next resume.
        if (AppConfig.featureConfig().isDeepLinkEnabled()) {
            intent?.data?.let { data ->
                data.scheme?.let {
                    if (it.isNotEmpty()) {
                        if (it.toLowerCase() == resources.getString(R.string.deepLinkHost).toLowerCase()) {
                            SingleActivity.getNavigator().goBackToRoot(NavigationType.NO_ANIM)
                            intent.data = null
                        }
                    }
                }
            }
        }

        lifecycleDelegate.onResume()
    }

    /**
     * Builds the root navigator. Login required without non-blank credentials gives AccountScreen.
     * With the paywall, it gives PaywallScreen when no credentials are stored or they are blank
     * and isLoggedIn is exactly false, otherwise HomeScreen. Every other case falls through to the
     * menu or home default.
     */
    override fun createNavigator(): Navigator {

        // Login-required is checked before the paywall. With valid credentials it skips the
        // paywall branch and falls through to the menu or home default.
        if (AppConfig.authConfig().isAuthEnabled() && AppConfig.authConfig().isLoginRequired()) {
            val credentials = appState.authManager()?.getCredentials()
            if (credentials == null || !hasNonBlankCredentials(credentials)) {
                return Navigator.withRoot(AccountScreen())
                    .transition(DefaultTransition())
                    .build()
            }
        } else if (AppConfig.authConfig().isAuthEnabled() && AppConfig.authConfig().isPaywallEnabled()) {
            // Nothing stored counts as blank credentials: a new user.
            val credentials = appState.authManager()?.getCredentials() ?: UserCredentials("", "")
            if (credentials != null) {
                var navigationPage = Navigator.withRoot(HomeScreen())
                    .transition(DefaultTransition())
                    .build()

                if (!hasNonBlankCredentials(credentials) && isLoggedIn() == false) {
                    navigationPage = Navigator.withRoot(PaywallScreen())
                        .transition(DefaultTransition())
                        .build()
                }

                return navigationPage
            }
        }

        val homeScreen = if (AppConfig.uiConfig().navigation().isMenuEnabled()) {
            val list = mutableListOf<Map.Entry<String, FLIConfigModel.MenuItem>>()
            // Menu entries are copied into a list and sorted by order() when there are two or
            // more. list.first() needs at least one menu item, or it throws
            // NoSuchElementException.
            AppConfig.uiConfig().navigation().menu()?.items()?.apply { entries.forEach { list.add(it) } }

            list.apply {
                if (size > 1) {
                    sortWith(MenuItemOrderComparator())
                }
            }

            createScreenForEntry(list.first())
        } else {
            HomeScreen()
        }

        return Navigator.withRoot(homeScreen)
            .transition(DefaultTransition())
            .build()
    }

    /**
     * A single shared listener instance. Each click pushes a new SearchScreen.
     */
    object SearchIconClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            SingleActivity.getNavigator().goTo(SearchScreen())
        }

    }

    object CastButtonClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            // Only sends an analytics event with the fixed action and label.
            SessionManager.event().action("/Cast Button").label("Cast Button").send()
        }
    }

    /**
     * Casts both arguments to menu entries, so it must only sort those. sortWith is stable, so
     * entries with equal order keep their configured sequence.
     */
    class MenuItemOrderComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            return compareValues((first as Map.Entry<String, FLIConfigModel.MenuItem>).value.order(),
                (second as Map.Entry<String, FLIConfigModel.MenuItem>).value.order())
        }
    }

    /**
     * The provider name is mapped to a drawable through IdSanitizer, and the !! requires that a
     * resource exists. The name is stored as the tag that onResume checks before hiding the icon.
     * Null hides the icon and clears the tag.
     */
    override fun replaceToolbarProviderIcon(provider: String?) {
        if (provider != null) {
            findViewById<ImageView>(R.id.provider_icon).setImageResource(IdSanitizer.getDrawableResId(provider, applicationContext)!!)
            findViewById<ImageView>(R.id.provider_icon).tag = provider
            findViewById<ImageView>(R.id.provider_icon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.provider_icon).visibility = View.GONE
            findViewById<ImageView>(R.id.provider_icon).tag = null
        }
    }

    /**
     * Keeps the phone UI in portrait, following the sensor between normal and reversed portrait.
     */
    override fun getDefaultOrientation(): Int = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
}
