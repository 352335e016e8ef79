/*
 * Hosts the app's single navigator and gives its screens shared services through the activity:
 * authentication and purchase calls passed on to the app's authentication manager, dialogs,
 * loading and splash overlays, blurred backgrounds and the navigation menu. Lifecycle drives the
 * rest. onCreate builds the dialog presenter and attaches the menu presenter. onResume starts the
 * work each config flag allows: session restore, live-status polling on the shared handler, and
 * the license and push listeners. onPause drops both subscriptions and every callback on that
 * handler. Menu choices arrive through the listener callbacks, which turn a ScreenType or
 * ScreenDefinition into a Screen and replace the current one unless the same screen and menu item
 * are already shown.
 */
package app.ui.base

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.SessionManagerListener
import com.wealthfront.magellan.ActionBarConfig
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenContainer
import f.a.a.c.o_2
import f.a.a.c.v
import f.h.b.s
import com.wealthfront.magellan.NavigationListener
import com.wealthfront.magellan.support.SingleActivity
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlin.properties.Delegates
import rx.Observer
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import app.bridge.ScreenDefinition
import app.core.App as BaseApplication
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.assets.update.AssetUpdateChecker
import tv.floatleft.flicore.auth.AuthenticationManager
import tv.floatleft.flicore.auth.DeviceLinkingInfo
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.config.FLIConfigModel
import app.content.model.BaseMediaItem
import tv.floatleft.flicore.data.domain.ContentItem
import app.content.model.Guide
import app.content.model.MediaItem
import tv.floatleft.flicore.push.PushManager
import tv.floatleft.flicore.push.PushRefreshEvent
import tv.floatleft.flicore.services.CleanerService
import tv.floatleft.flicore.services.FirebaseService
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.status.AuthStatus
import tv.floatleft.flicore.ui.DialogHelper
import tv.floatleft.flicore.ui.base.contracts.display.DisplayController
import tv.floatleft.flicore.ui.base.contracts.display.OrientationLockedView
import tv.floatleft.flicore.ui.base.contracts.navigation.ScreenNavigator
import tv.floatleft.flicore.ui.base.presenter.PresenterBinder
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog
import tv.floatleft.flicore.ui.custom.dialog.generic.DialogBuilder
import tv.floatleft.flicore.ui.custom.dialog.generic.DialogPresenter
import tv.floatleft.flicore.ui.custom.dialog.loading.LoadingDialog
import tv.floatleft.flicore.ui.grid.GridScreen
import tv.floatleft.flicore.ui.guide.GuideScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuListener
import tv.floatleft.flicore.ui.navigationmenu.ScreenType
import tv.floatleft.flicore.ui.navigationmenu.presenter.NavigationMenuPresenter
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView
import tv.floatleft.flicore.ui.overlay.GenericOverlayView
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondGrid.SecondGridScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen
import app.support.DeviceTypeChecker
import tv.floatleft.flicore.util.extensions.delegates.debounced
import tv.floatleft.flicore.util.extensions.handler.HandlerHelper

abstract class BaseActivity : SingleActivity(), NavigationListener, DisplayController, ScreenNavigator, NavigationMenuListener {
    companion object { const val TAG = "BaseActivity" }

    enum class PlaybackState { PLAYING, PAUSED, BUFFERING, IDLE }
    enum class PlaybackLocation { LOCAL, REMOTE }

    /**
     * Created on first use. onCreate registers it with PresenterBinder and attaches it to the menu
     * view only when the navigation menu is enabled. Calls such as refresh or setLive still reach
     * it when the menu is disabled.
     */
    val mainPresenter: NavigationMenuPresenter by lazy { NavigationMenuPresenter(this) }
    /**
     * One overlay instance is reused by showGenericOverlay and hideGenericOverlay, so it can be
     * attached to the overlay frame at most once at a time.
     */
    val genericOverlay: GenericOverlayView by lazy { GenericOverlayView(this) }
    val dialogHelper: DialogHelper by lazy { DialogHelper() }
    val authManager: AuthenticationManager? by lazy { getApp().authenticationManager }

    lateinit var dialogPresenter: DialogPresenter
    open var currentMedia: MediaItem? = null
    var sessionManagerListener: SessionManagerListener<CastSession>? = null
    var castSession: CastSession? = null
    var pendingMedia: MediaItem? = null
    var playbackState: PlaybackState? = null
    var playbackLocation: PlaybackLocation? = null
    /**
     * Wall-clock milliseconds of the latest user interaction, set in onUserInteraction. It stays 0
     * until the user first touches or presses something.
     */
    var lastInteractionTime: Long = 0
    /**
     * Starts empty and is replaced by each emission of the repository's item stream in
     * loadScreenList. The emitted list may be null, so readers must handle null as well as empty.
     */
    var screenList: List<BaseMediaItem>? = emptyList()
    lateinit var castContext: CastContext
    var castStateListener: CastStateListener? = null
    /**
     * Holds the last blurred bitmap that loaded successfully, as a drawable. loadBlurredBackground
     * shows it in place of a failed load.
     */
    var lastBlurredBackground: Drawable? = null

    /**
     * Shared by the live-status polling loop. onPause and createScreen for ordinal 6 clear it with
     * removeCallbacksAndMessages(null), which stops that loop.
     */
    private val handler = Handler()
    /**
     * Assigned only in updateLicenseState, so reading it before a license failure would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentDialog: CustomDialog
    private var loginSubscription: Subscription? = null
    private var pushSubscription: Subscription? = null
    private var errorView: View? = null

    // Changes are debounced and applied on the UI thread
    private var shouldShowLoadingDialog: Boolean by Delegates.debounced(false, 100L) { _, _, show ->
        runOnUiThread {
            if (show) {
                showLoadingDialog()
            } else {
                hideLoadingDialog()
            }
        }
    }

    /**
     * Works like shouldShowLoadingDialog, but for the generic overlay. showSplashOverlay and
     * hideSplashOverlay are its only writers.
     */
    private var shouldShowSplashOverlay: Boolean by Delegates.debounced(false, 100L) { _, _, show ->
        runOnUiThread {
            if (show) {
                showGenericOverlay()
            } else {
                hideGenericOverlay()
            }
        }
    }

    // MARK BaseActivity Getters
    fun getApp(): BaseApplication {
        // The platform's application object is cast to the app class. This throws
        // ClassCastException if it is some other Application and NullPointerException if there is
        // none.
        application?.let {
            return application as BaseApplication
        }
        throw NullPointerException()
    }

    // ==================================
    // MARK BaseActivity Methods
    private fun startServices() {
        // Runs before super.onCreate, because onCreate calls this first. The CleanerService start
        // is an ordinary started service with no result handled here.
        FirebaseService().initFirebaseIfNeeded(this)

        startService(Intent(this, CleanerService::class.java))
    }

    private fun loadScreenList() {
        // The repository is dereferenced with !!, so this throws NullPointerException when the app
        // has no repository. Loading runs on the io scheduler and results are delivered on the
        // main thread.
        getApp().repository!!.observeItems()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(object : Observer<List<BaseMediaItem>> {
                    override fun onNext(items: List<BaseMediaItem>?) {
                        // Each emission replaces the whole list rather than merging into it.
                        screenList = items
                    }
                    // Errors are treated the same as a normal end, so the current item is
                    // re-emitted in both cases.
                    override fun onError(e: Throwable?) = onCompleted()
                    override fun onCompleted() {
                        // Emit the current item
                        val mediaItem = getApp().currentItem

                        // Re-emits currentItem into itemSubject when the list ends or fails, which
                        // lets the onResume subscriber update a pending session. Nothing is
                        // emitted when either is null.
                        mediaItem?.let {
                            getApp().itemSubject?.onNext(it)
                        }
                    }
                })
    }

    /**
     * Each call subscribes once and schedules itself again on handler after
     * liveStatusConfig.refreshDelay. It keeps repeating until that handler's callbacks are
     * removed, as onPause and createScreen for ordinal 6 do.
     */
    private fun observeCurrentMedia() {
        // When there is no repository, nothing is subscribed, but the next poll is still scheduled
        // below.
        val repository = getApp().repository
        repository?.let {
            it.observeCurrentMedia()
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<MediaItem> {
                        override fun onNext(media: MediaItem?) {
                            currentMedia = media
                            // Only a HomeScreen gets the live status. On any other screen the cast
                            // yields null and only the menu is updated.
                            val screen = SingleActivity.getNavigator().currentScreen() as? HomeScreen
                            screen?.setLiveStatus(currentMedia)
                            // A null media item counts as not live.
                            mainPresenter.setLive(currentMedia?.isLive ?: false)
                        }
                        override fun onCompleted() { }
                        // Errors are swallowed, and currentMedia keeps its last value until a
                        // later poll emits.
                        override fun onError(e: Throwable?) { }
                    })
        }
        // Poll again after the configured delay
        HandlerHelper.postDelayed(handler, AppHolder.config.liveStatusConfig.refreshDelay) { observeCurrentMedia() }
    }

    fun loadBlurredBackground(imageUrl: String) {
        // The method does nothing when the theme disables blurred backgrounds. The container and
        // image views are then left untouched.
        if (!AppHolder.theme.isBlurredBackgroundEnabled) {
            return
        }

        // A fully transparent drawable, loaded into the oldest layer so the cross-fade fades that
        // layer to nothing.
        val blank = ColorDrawable(ContextCompat.getColor(baseContext, android.R.color.transparent))

        // Prepare UI Changes
        findViewById<ScreenContainer>(R.id.magellan_container).background = null

        // The main image view will receive the finished blurred bitmap; the layers in
        // containerBlurryBg only carry each fade-in.
        findViewById<ImageView>(R.id.mainImageBlurryBg).visibility = View.VISIBLE

        val blurredLayer = ImageView(this.applicationContext)
        blurredLayer.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        )
        blurredLayer.scaleType = ImageView.ScaleType.CENTER_CROP
        blurredLayer.setImageResource(R.drawable.transparent)

        // Strip old views
        if (findViewById<RelativeLayout>(R.id.containerBlurryBg).childCount > 3) {
            val lastBackgroundView = findViewById<RelativeLayout>(R.id.containerBlurryBg).getChildAt(0) as ImageView
            // Fade out the oldest background view, then remove it
            Glide.with(this)
                    .asBitmap()
                    .load(blank)
                    .transition(BitmapTransitionOptions.withCrossFade(600))
                    .into(object : CustomViewTarget<ImageView, Bitmap>(lastBackgroundView) {
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            findViewById<RelativeLayout>(R.id.containerBlurryBg).removeView(lastBackgroundView)
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {}

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The 600 ms delay matches the cross-fade duration, so the view is
                            // removed only after it has faded out.
                            HandlerHelper.postDelayed(Handler(), 600L) {
                                findViewById<RelativeLayout>(R.id.containerBlurryBg).removeView(lastBackgroundView)
                            }
                        }
                    })
        }

        // Start Action for Background Image
        findViewById<RelativeLayout>(R.id.containerBlurryBg).addView(blurredLayer)

        // An empty URL falls back to the bundled background drawable. Any other string is loaded
        // as a URL.
        val url: Any = if (imageUrl.isEmpty()) R.drawable.background else imageUrl

        Glide
                .with(this)
                .asBitmap()
                .load(url)
                .placeholder(ColorDrawable(ContextCompat.getColor(baseContext,
                        android.R.color.transparent
                )))
                .error(R.drawable.background)
                .transition(BitmapTransitionOptions.withCrossFade(1200))
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).f())
                .apply(RequestOptions.bitmapTransform(BlurTransformation(30, 3)))
                .into(object : CustomViewTarget<ImageView, Bitmap>(blurredLayer) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        // On failure the layer shows the last blurred bitmap kept in lastBlurredBackground,
                        // or nothing if no load has succeeded yet.
                        blurredLayer.setImageDrawable(lastBlurredBackground)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        // When Glide passes no transition, nothing is drawn on the layer and
                        // lastBlurredBackground is left unchanged.
                        if (transition != null) {
                            // When the transition cannot animate, the bitmap is set at once and
                            // the layer stays in the container. Such leftover layers are what the
                            // childCount pruning above later removes.
                            if (!transition.transition(resource, BitmapImageViewTarget(blurredLayer))) {
                                blurredLayer.setImageBitmap(resource)
                            } else {
                                // Move the blurred image to the main background once the fade is done
                                HandlerHelper.postDelayed(Handler(), 1200L) {
                                    findViewById<ImageView>(R.id.mainImageBlurryBg).setImageBitmap(resource)
                                    findViewById<RelativeLayout>(R.id.containerBlurryBg).removeView(blurredLayer)
                                }
                            }

                            lastBlurredBackground = BitmapDrawable(resources, resource)
                        }
                    }
                })
    }

    // ==================================
    // MARK BaseActivity User Profile Methods
    fun authenticate(credentials: UserCredentials, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        // Make sure we have non blank strings
        if (hasNonBlankCredentials(credentials)) {
            // Blank or whitespace-only credentials never reach the manager. When the app has no
            // authentication manager, the callback is never invoked at all.
            getApp().authenticationManager?.authenticate(credentials.username, credentials.password) { error, status ->
                callback?.invoke(error, status)
            }
        } else callback?.invoke(Error("Invalid User Credentials"), null)
    }

    fun checkSubscription(credentials: UserCredentials, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        // This and the forwarding methods below share one rule: if the app's authenticationManager
        // is null, the call is skipped and the callback never fires. Callers must not wait on it
        // in that case.
        getApp().authenticationManager?.checkSubscription(credentials) { error, status ->
            callback?.invoke(error, status)
        }
    }

    fun createUser(credentials: UserCredentials, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        getApp().authenticationManager?.createUser(credentials) { error, status ->
            callback?.invoke(error, status)
        }
    }

    fun updateAuthPreference(enabled: Boolean?) {
        getApp().authenticationManager?.setAuthPreference(enabled)
    }

    fun getDeviceLinkingActivationCode(callback: ((Throwable?, String?) -> Unit)? = null) {
        getApp().authenticationManager?.getDeviceLinkingActivationCode { error, status ->
            callback?.invoke(error, status)
        }
    }

    fun getDeviceLinkingActivationCodeStatus(callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        getApp().authenticationManager?.getDeviceLinkingActivationCodeStatus { error, status ->
            callback?.invoke(error, status)
        }
    }

    fun getDeviceLinkingSuccessInfo(callback: ((Throwable?, DeviceLinkingInfo?) -> Unit)? = null) {
        getApp().authenticationManager?.getDeviceLinkingSuccessInfo { error, deviceLinking ->
            callback?.invoke(error, deviceLinking)
        }
    }

    fun verifyAmazonStorePurchase(productSku: String, receipt: Receipt, userData: UserData, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        getApp().authenticationManager?.let {
            it.verifyAmazonStorePurchase(productSku, receipt, userData) { error, status ->
                callback?.invoke(error, status)
            }
        }
    }

    fun getSubscriptionProducts(callback: ((Throwable?, ArrayList<String>?) -> Unit)? = null) {
        getApp().authenticationManager?.getSubscriptionProducts { error, status ->
            callback?.invoke(error, status)
        }
    }

    /**
     * Returns null rather than false when there is no authentication manager.
     */
    fun isLoggedIn(): Boolean? = getApp().authenticationManager?.isLoggedIn()

    fun logout(callback: ((Throwable?, String?) -> Unit)) {
        // Update the session manager
        SessionManager.getInstance().setAuthStatus(AuthStatus.UNAUTHENTICATED)
        SessionManager.getInstance().update()

        // Terminate user session
        getApp().authenticationManager?.logout(callback)

        // Push unregistration needs both push to be enabled and the unregister-on-logout option to
        // be set.
        if (AppHolder.push.isEnabled && AppHolder.push.options.isUnregisterOnLogout) {
            PushManager(applicationContext).unregister()
        }
    }

    fun verifyGoogleBillingPurchase(purchase: o_2, products: List<v>, callback: ((Throwable?, Boolean?) -> Unit)? = null) {
        getApp().authenticationManager?.verifyGoogleBillingPurchase(purchase, products) { error, status ->
            callback?.invoke(error, status) }
    }

    fun hasNonBlankCredentials(credentials: UserCredentials): Boolean {
        // isBlank treats whitespace as empty. For example, username "a" with password "  " returns
        // false.
        return !credentials.username.isBlank() && !credentials.password.isBlank()
    }

    /**
     * subscriberId is compared through toString(), so its string form must also be non-blank.
     */
    fun hasCompleteCredentials(credentials: UserCredentials): Boolean {
        return !credentials.username.isBlank() && !credentials.password.isBlank()
                && !credentials.subscriberId.toString().isBlank()
    }

    // ==================================
    // MARK BaseActivity UI Methods
    fun loadMainImage(imageUrl: String) {
        // Unlike loadBlurredBackground, this shows the image unblurred, directly in
        // mainImageBlurryBg, and does not check the theme flag.
        findViewById<ScreenContainer>(R.id.magellan_container).background = null
        findViewById<ImageView>(R.id.mainImageBlurryBg).visibility = View.VISIBLE
        Glide.with(this)
            .load(imageUrl)
            .placeholder(ColorDrawable(ContextCompat.getColor(baseContext, R.color.background)))
            .error(R.drawable.background)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<ImageView>(R.id.mainImageBlurryBg))
    }

    fun loadToolbarLogo(url: String) {
        s.J(this).c(url).P(findViewById<ImageView>(R.id.toolbar_logo))
    }

    open fun replaceToolbarProviderIcon(url: String? = null) {}

    fun refresh() {
        mainPresenter.refresh()
    }

    fun updateMediaPresenter(mediaItem: MediaItem?) = mainPresenter.setMediaItem(mediaItem)

    fun setScreenOnMenu(screen: String, position: Int? = null) {
        mainPresenter.setScreenOnMenu(screen, position)
    }

    fun updateNavigationMenu(options: ArrayList<Map.Entry<String, FLIConfigModel.MenuItem>>) {
        // This is a no-op when the navigation menu is disabled, which matches onCreate hiding that
        // view.
        if (AppHolder.navigation.menu.isEnabled) {
            findViewById<NavigationMenuListView>(R.id.navigationMenu).setOptions(options)
        }
    }

    fun showDialog(dialog: CustomDialog) {
        // dialogPresenter is created in onCreate, so this must not be called before then.
        dialogPresenter.attachView(dialog)
    }

    fun dismissAllDialogs() {
        dialogPresenter.dismissAll()
    }

    fun showLoading() {
        // Only sets the debounced flag. The dialog is shown later on the UI thread by the
        // delegate's callback.
        shouldShowLoadingDialog = true
    }

    fun hideLoading() {
        shouldShowLoadingDialog = false
    }

    fun showSplashOverlay() {
        shouldShowSplashOverlay = true
    }

    fun hideSplashOverlay() {
        shouldShowSplashOverlay = false
    }

    // ==================================
    // MARK BaseActivity Generic Overlay Methods
    fun showGenericOverlay() {
        // On phones the overlay forces sensor portrait while it is shown. hideGenericOverlay
        // restores SCREEN_ORIENTATION_USER.
        if (DeviceTypeChecker.isPhone(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // WindowManager.LayoutParams defaults to MATCH_PARENT for both width and height, so the
        // overlay fills the frame. Adding it while it already has a parent throws
        // IllegalStateException.
        findViewById<FrameLayout>(R.id.generic_overlay_frame).addView(
                genericOverlay,
                WindowManager.LayoutParams()
        )
    }

    fun hideGenericOverlay() {
        // isShown is false when the overlay is not attached, so a hide without a prior show does
        // nothing.
        if (genericOverlay.isShown) {
            findViewById<FrameLayout>(R.id.generic_overlay_frame).removeView(genericOverlay)

            if (DeviceTypeChecker.isPhone(this)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            }
        }
    }

    abstract fun getDefaultOrientation(): Int

    private fun shouldShowSideMenu(): Boolean {
        // All five conditions must hold. Back then opens the side menu instead of leaving the root
        // screen, but only on touch devices whose menu does not already have focus.
        return AppHolder.navigation.menu.isEnabled
                && AppHolder.navigation.menu.isBackButtonEnabled
                && SingleActivity.getNavigator().atRoot()
                && !findViewById<NavigationMenuListView>(R.id.navigationMenu).hasFocus()
                && DeviceTypeChecker.isTouchDevice(this)
    }

    fun keepScreenOn() = window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    fun clearKeepScreenOn() = window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    fun showNavigationMenu() {
        findViewById<NavigationMenuListView>(R.id.navigationMenu).visibility = View.VISIBLE
    }

    fun hideNavigationMenu() {
        val navigationMenuView = findViewById<NavigationMenuListView>(R.id.navigationMenu)
        navigationMenuView.visibility = View.GONE
    }

    // ==================================
    // MARK BaseActivity Private Methods
    private fun showLicenseFacade() {
        val licenseFacade = findViewById<View>(R.id.license_facade)
        licenseFacade?.visibility = View.VISIBLE
    }

    private fun dismissDialogs() {
        // This detaches whatever dialog is showing, not only the license dialog, and hides the
        // license facade.
        dialogPresenter.detachView()
        val licenseFacade = findViewById<View>(R.id.license_facade)
        licenseFacade?.visibility = View.GONE
    }

    private fun restoreSession() {
        // With TVE enabled, loadScreenList's completion re-emits the current item. The onResume
        // subscriber then calls SessionManager.update if the session is pending, which is why the
        // update below is skipped in that case.
        if (AppHolder.tve.isEnabled) {
            loadScreenList()
        }

        // Restore previous session
        val authenticationManager = getApp().authenticationManager
        authenticationManager?.storedCredentials?.let {
            // An error marks the session unauthenticated, and a true status marks it
            // authenticated. A false or null status without an error leaves the status unchanged.
            authenticate(it) { error, status ->
                if (error != null) {
                    SessionManager.getInstance().setAuthStatus(AuthStatus.UNAUTHENTICATED)
                } else if (status == true) {
                    SessionManager.getInstance().setAuthStatus(AuthStatus.AUTHENTICATED)
                }
                if (!AppHolder.tve.isEnabled) {
                    SessionManager.getInstance().update()
                }
            }
        }
    }

    private fun showLoadingDialog() {
        findViewById<LoadingDialog>(R.id.loading_dialog).show()
    }

    private fun hideLoadingDialog() {
        findViewById<LoadingDialog>(R.id.loading_dialog).hide()
    }

    // ==================================
    // MARK BaseActivity Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        startServices()

        // Prepare any special UI logic
        if (AppHolder.theme.splash.image != null) {
            showSplashOverlay()
            hideLoading()
        }

        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        setTheme(R.style.AppTheme)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.magellan_activity)

        val dialogContainer = findViewById<RelativeLayout>(R.id.dialog_container)
        // This must exist before onResume, because updateLicenseState may call showDialog there.
        dialogPresenter = DialogPresenter(this, dialogContainer)

        if (AppHolder.navigation.menu.isEnabled) {
            // Attach the navigation menu
            PresenterBinder.register(this, mainPresenter)
            mainPresenter.attachView(findViewById<NavigationMenuListView>(R.id.navigationMenu))
        } else { findViewById<NavigationMenuListView>(R.id.navigationMenu).visibility = View.GONE }

        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered even when the menu was disabled and the presenter was never registered in
        // onCreate.
        PresenterBinder.unregister(this, mainPresenter)
    }

    override fun onPause() {
        super.onPause()
        loginSubscription?.unsubscribe()
        pushSubscription?.unsubscribe()
        // Passing null removes every pending callback and message on this handler, which stops the
        // live-status polling until onResume starts it again.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        val app = getApp()

        if (AppHolder.tve.isEnabled) {
            // The subject is created once; the subscription, dropped in onPause, is made again on
            // each resume. BehaviorSubject replays its last item (first app.currentItem), which may
            // be null; the subscriber ignores null items.
            getApp().itemSubject = app.itemSubject ?: BehaviorSubject.create(app.currentItem)
            // The subscription is delivered on the main thread and held in loginSubscription, so
            // onPause can drop it.
            loginSubscription = app.itemSubject?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.immediate())
                    ?.subscribe(object : Observer<BaseMediaItem> {
                        override fun onCompleted() {}
                        override fun onError(e: Throwable?) {}
                        override fun onNext(item: BaseMediaItem?) {
                            if (item != null && SessionManager.getInstance().isPending()) {
                                SessionManager.getInstance().update()
                            }
                        }
                    })
        }

        // Runs after the item subscription above, so a session marked pending during restore can
        // be completed by a later item emission.
        if (AppHolder.tve.isRestoreSessionEnabled) {
            restoreSession()
        }

        if (AppHolder.assets.isUpdateCheckEnabled) {
            AssetUpdateChecker.check(this)
        }

        if (AppHolder.session.tracking.isEnabled) {
            val sessionTracker = getApp().sessionTracker
            sessionTracker?.start(this)
        }

        if (AppHolder.liveStatus.isEnabled) {
            // Starts the self-rescheduling poll. onPause stops it by clearing the handler.
            observeCurrentMedia()
        }

        // Forward system UI visibility changes to the current screen's view
        window.decorView.setOnSystemUiVisibilityChangeListener { flags ->
            val view = SingleActivity.getNavigator().currentScreen().view
            // Screens opt in by making their root view implement the listener. Any other view only
            // produces a warning log.
            if (view is View.OnSystemUiVisibilityChangeListener) {
                view.onSystemUiVisibilityChange(flags)
            } else {
                Log.w(TAG, "Warning: System UI visibility changed but current view is not setup to listen to it.")
            }
        }

        // The current config is checked once right away. The registered listener then re-checks
        // each time the config manager reports a change under the "license" key.
        updateLicenseState(AppHolder.config)
        ConfigManager.getInstance(applicationContext).addListener("license") { updateLicenseState(it) }

        if (AppHolder.push.isEnabled) {
            val pushManager = PushManager(applicationContext)
            pushManager.register()

            // Each PushRefreshEvent registers push again with a new PushManager. The subscription
            // ends in onPause.
            pushSubscription = EventBus
                    .observe(PushRefreshEvent::class.java)
                    .subscribe {
                        val pushManagerForRefresh =
                                PushManager(applicationContext)
                        pushManagerForRefresh.register()
                    }
        }
    }

    override fun onSaveInstanceState(outState: Bundle?, outPersistentState: PersistableBundle?) {
        super.onSaveInstanceState(outState, outPersistentState)
        // The navigator's state is written into the same bundle after the superclass has saved its
        // own.
        SingleActivity.getNavigator().onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        // Back is handled in priority order: the custom dialog, then the helper dialog, then
        // opening the side menu. Only when none applies does the default back navigation run.
        if (dialogPresenter.isShowing()) {
            dialogPresenter.detachView()
        } else if (dialogHelper.isShowing()) {
            dialogHelper.dismiss()
        } else if (shouldShowSideMenu()) {
            mainPresenter.setMenuOpen(true)
        } else { super.onBackPressed() }
    }

    override fun onUserInteraction() {
        lastInteractionTime = System.currentTimeMillis()
        super.onUserInteraction()
    }

    // The navigator starts at the home screen
    override fun createNavigator(): Navigator = Navigator.withRoot(HomeScreen()).build()

    override fun onNavigate(config: ActionBarConfig?) {
        // The menu closes either when the side-menu conditions hold or when the config asks for it
        // to close on every navigation.
        if (shouldShowSideMenu() || AppHolder.navigation.menu.isCloseOnNavigate) {
            mainPresenter.closeMenu()
        }

        // Screens whose view implements OrientationLockedView keep their own orientation. Every
        // other screen is reset to the subclass's default.
        if (SingleActivity.getNavigator().currentScreen().view !is OrientationLockedView) {
            requestedOrientation = getDefaultOrientation()
        }
    }

    override fun requestOrientation(orientation: Int) {
        requestedOrientation = orientation
    }

    override fun onItemSelected(screen: ScreenType, item: BaseMediaItem?, menuItem: FLIConfigModel.MenuItem?) {
        val navigator = SingleActivity.getNavigator()
        val currentScreenSimpleName = navigator.currentScreen().javaClass.simpleName

        // Create a new screen
        val selectedItem = when (screen.ordinal) {
            // Only ordinal 10 produces a screen here. Every other ordinal throws before any
            // navigation happens.
            10 -> SecondHomeScreen(item as? MediaItem)
            else -> throw Error("Invalid Option Selected")
        }

        var changeScreens = true

        // Check to see if we are on the same screen
        if ((screen.name == currentScreenSimpleName) && (mainPresenter.selectedMenuItem?.id == menuItem?.id)) {
            changeScreens = false
        }

        if (changeScreens) {
            // Help prepare for state changes
            mainPresenter.selectedMenuItem = menuItem

            // Change the active screen
            navigator.replace(selectedItem)
        }
    }

    override fun onScreenSelected(screen: ScreenType, menuItem: FLIConfigModel.MenuItem?) {
        val navigator = SingleActivity.getNavigator()
        val currentScreenSimpleName = navigator.currentScreen().javaClass.simpleName

        // Create a new screen
        val selectedItem = createScreen(screen, menuItem)

        var changeScreens = true

        // Check to see if we are on the same screen
        if ((screen.name == currentScreenSimpleName) && (mainPresenter.selectedMenuItem?.id == menuItem?.id)) {
            changeScreens = false
        }

        if (changeScreens) {
            // Help prepare for state changes
            mainPresenter.selectedMenuItem = menuItem

            // Change the active screen
            navigator.replace(selectedItem)
        }
    }

    override fun setSystemUiFlags(flags: Int) {
        val decorView = window.decorView
        // This replaces all system UI visibility flags at once rather than adding to the current
        // ones.
        decorView.systemUiVisibility = flags
    }

    override fun onDefinitionSelected(definition: ScreenDefinition, menuItem: FLIConfigModel.MenuItem?) {
        val navigator = SingleActivity.getNavigator()
        val currentScreenSimpleName = navigator.currentScreen().javaClass.simpleName
        val currentScreenClassName = navigator.currentScreen().javaClass.name

        try {
            // valueOf throws IllegalArgumentException for a name that is not a ScreenType, which
            // sends control to the catch block. An Error thrown by createScreen is not an
            // Exception, so it passes through that catch.
            val screen = ScreenType.valueOf(definition.screenClass)

            // Create a new screen
            val selectedItem = createScreen(screen, menuItem)

            var changeScreens = true

            // Check to see if we are on the same screen
            if ((screen.name == currentScreenSimpleName) && (mainPresenter.selectedMenuItem?.id == menuItem?.id)) {
                changeScreens = false
            }

            if (changeScreens) {
                mainPresenter.selectedMenuItem = menuItem

                // Change the active screen
                navigator.replace(selectedItem)
            }

        } catch (ex: Exception) {
            // Not a known screen type: let the router handle the definition
            if (definition.screenClass != currentScreenClassName) {
                // Help prepare for state changes
                mainPresenter.selectedMenuItem = menuItem

                // Routing is skipped only when definition.screenClass equals the current screen's
                // fully qualified class name, not its simple name as in the ScreenType path above.
                ScreenRouter.navigate(navigator, definition)
            }
        }
    }

    // Screens are chosen by the ordinal of the screen type
    fun createScreen(screen: ScreenType, menuItem: FLIConfigModel.MenuItem?): Screen<*> {

        // Create a new screen
        return when (screen.ordinal) {
            0 -> HomeScreen()
            1 -> ContentScreen()
            2 -> GridScreen()
            3 -> ChannelsScreen()
            4 -> UserMediaScreen()
            5 -> OptionsScreen()
            6 -> {
                // Clears every pending callback on the shared handler, so opening the guide stops
                // live-status polling until the next onResume.
                handler.removeCallbacksAndMessages(null)
                GuideScreen(Guide())
            }
            7 -> SearchScreen()
            8 -> SecondGridScreen()
            9 -> SimpleGuideScreen()
            11 -> {
                // Both the repository and menuItem are dereferenced with !!. The fetched item must
                // be a MediaItem, or the cast throws ClassCastException.
                val repository = getApp().repository!!
                val content = repository.getItem(menuItem!!.content.id)
                MovieSpringboardScreen(content as MediaItem, "", menuItem.content)
            }
            else -> throw Error("Invalid Screen")
        }
    }

    fun updateLicenseState(config: FLIConfigModel) {
        if (!config.isLicenseValid) {
            // errorView gates the dialog: while it is null, each call with an invalid license
            // shows a new dialog.
            if (errorView == null) {
                hideLoading()
                showLicenseFacade()
                // Close the app unless the license has become valid meanwhile
                val shutdownApp = {
                    if (!AppHolder.config.isLicenseValid) {
                        // finishAffinity closes this activity and every activity below it in the
                        // same task.
                        finishAffinity()
                    }
                }

                currentDialog = DialogBuilder.with(this)
                        .positiveButton(resources.getString(R.string.error_ok))
                        .onPositive(shutdownApp)
                        .onDismiss(shutdownApp)
                showDialog(currentDialog)
            }
        } else {
            // A valid license detaches any showing dialog and hides the facade.
            dismissDialogs()
        }
    }
}
