/*
 * Exercises BaseActivity's duties through MobileActivity under Robolectric: menu and bridge
 * navigation, sign-in and logout, the back key order, debounced loading, blurred background
 * layers, live-status polling, push registration and session updates. Most tests use created(),
 * which stops short of onResume, so the licence check does not run. Tests that need onResume build
 * the activity with setup(). Settings are applied with configure before the activity is built.
 * serve() starts a local server, which is stopped after each test.
 */
package app.ui.base

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.bridge.BridgeNavigator
import app.bridge.ScreenDefinition
import app.content.model.Category
import app.content.model.ContentGateway
import app.content.model.MediaItem
import app.content.model.Season
import app.content.model.Series
import app.core.App
import app.core.DebugSettings
import com.wealthfront.magellan.support.SingleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rx.Observable
import signin.SignInService
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.data.domain.TveRepository
import tv.floatleft.flicore.push.PushRefreshEvent
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.status.AuthStatus
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.custom.dialog.generic.DialogBuilder
import tv.floatleft.flicore.ui.custom.dialog.loading.LoadingDialog
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.navigationmenu.ScreenType
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView
import tv.floatleft.flicore.ui.serve
import tv.floatleft.flicore.ui.search.SearchScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import java.time.Duration

/** BaseActivity's duties, run through MobileActivity behind the licence check. */
@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Started once for each test instance and stopped in the After method.
     */
    private val server = serve()

    @After
    fun stop() = server.stop()

    /**
     * Merges the given keys into the app config through ConfigManager.
     */
    private fun configure(changes: Map<String, Any?>) = ConfigManager.getInstance(app).update(changes)

    /** Created and shown, not resumed: the licence check of onResume has not run. */
    private fun created() = Robolectric.buildActivity(MobileActivity::class.java).create().start().postCreate(null).get()

    /**
     * Advances the main looper's clock by millis, running the delayed tasks that fall due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun menuNavigationKeepsTheSameScreenAndRoutesUnknownNamesByClass() {
        val activity = created()
        val home = SingleActivity.getNavigator().currentScreen()

        activity.onScreenSelected(ScreenType.HomeScreen, null)
        // Choosing the screen already shown keeps the same instance; no new one is made.
        assertTrue(SingleActivity.getNavigator().currentScreen() === home)

        activity.onScreenSelected(ScreenType.SearchScreen, null)
        assertTrue(SingleActivity.getNavigator().currentScreen() is SearchScreen)
        // A screen chosen from the menu becomes the new root rather than being pushed.
        assertTrue(SingleActivity.getNavigator().atRoot())

        // A ScreenDefinition is resolved by the screen's full class name.
        activity.onDefinitionSelected(ScreenDefinition(OptionsScreen::class.java.name), null)
        assertTrue(SingleActivity.getNavigator().currentScreen() is OptionsScreen)
        assertTrue(SingleActivity.getNavigator().atRoot())

        // A class name that does not exist leaves the current screen in place and logs a warning
        // under BridgeNavigator.TAG.
        activity.onDefinitionSelected(ScreenDefinition("tv.floatleft.flicore.ui.NoSuchScreen"), null)
        assertTrue(SingleActivity.getNavigator().currentScreen() is OptionsScreen)
        assertTrue(ShadowLog.getLogsForTag(BridgeNavigator.TAG).any { it.type == Log.WARN && it.msg.contains("does not exist") })

        // pushScreen stacks above the root, so atRoot is false.
        BridgeNavigator.pushScreen(SingleActivity.getNavigator(), ScreenDefinition(SearchScreen::class.java.name))
        assertTrue(SingleActivity.getNavigator().currentScreen() is SearchScreen)
        assertFalse(SingleActivity.getNavigator().atRoot())
        // replaceScreen swaps only the top screen; the pushed depth stays, so atRoot is still
        // false.
        BridgeNavigator.replaceScreen(SingleActivity.getNavigator(), ScreenDefinition(HomeScreen::class.java.name))
        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)
        assertFalse(SingleActivity.getNavigator().atRoot())
    }

    @Test
    fun signInFailsFastOnBlankCredentialsAndFollowsTheServiceOtherwise() {
        val activity = created()
        // Holds the error and result of the latest callback.
        var answer: Pair<Throwable?, Boolean?>? = null
        // The callback runs before authenticate returns: blank credentials fail at once with a
        // message and no result.
        activity.authenticate(UserCredentials(" ", "secret")) { e, ok -> answer = e to ok }
        assertEquals("Invalid User Credentials", answer!!.first!!.message)
        assertNull(answer!!.second)

        // An unknown user gives both an error and false.
        activity.authenticate(UserCredentials("nobody", "secret")) { e, ok -> answer = e to ok }
        assertNotNull(answer!!.first)
        assertEquals(false, answer!!.second)

        // Creates the account on the sign-in service the test server uses.
        SignInService.createAccount("ann", "secret")
        activity.authenticate(UserCredentials("ann", "secret")) { e, ok -> answer = e to ok }
        assertNull(answer!!.first)
        assertEquals(true, activity.isLoggedIn())
        var paid: Boolean? = null
        activity.checkSubscription(UserCredentials("ann", "secret")) { _, ok -> paid = ok }
        // The account has no subscription, so the check reports false.
        assertEquals(false, paid)

        // A resume restores the stored session and sets the analytics status.
        configure(mapOf("auth" to mapOf("enabled" to true)))
        // A newly resumed activity with auth on restores the stored session.
        Robolectric.buildActivity(MobileActivity::class.java).setup()
        assertEquals(AuthStatus.AUTHENTICATED, SessionManager.getSession().status)
        assertTrue(app.locationModel!!.isAuthenticated() && app.userSession!!.isAuthenticated)

        var loggedOut: String? = null
        // The callback receives the name of the user who logged out.
        activity.logout { _, name -> loggedOut = name }
        assertEquals("ann", loggedOut)
        assertEquals(AuthStatus.UNAUTHENTICATED, SessionManager.getSession().status)
        assertFalse(app.locationModel!!.isAuthenticated() || app.userSession!!.isAuthenticated)
        // Logout also clears the stored credentials.
        assertNull(app.authenticationManager!!.storedCredentials)
        assertEquals(false, activity.isLoggedIn())
    }

    @Test
    fun anItemSelectedFromTheMenuReachesSecondHomeScreen() {
        // The chosen item reaches SecondHomeScreen, whose title comes from the item.
        created().onItemSelected(ScreenType.SecondHomeScreen, MediaItem(id = "mp-1", title = "Rosary"), null)
        assertEquals("Rosary", (SingleActivity.getNavigator().currentScreen() as SecondHomeScreen).activity?.title.toString())
    }

    @Test
    fun backClosesDialogThenHelperDialogThenOpensTheMenuThenLeaves() {
        // A menu with one item and the leave prompt turned on.
        configure(mapOf("navigation" to mapOf("navigationMenu" to mapOf("enabled" to true, "leaveAppPrompt" to true,
            "navigationMenuItems" to mapOf("home" to mapOf("screen" to "HomeScreen", "order" to 1))))))
        // Declares the device a touchscreen for the back-key test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true)
        val activity = created()
        val dialogs = activity.findViewById<ViewGroup>(R.id.dialog_container)
        val menu = activity.findViewById<NavigationMenuListView>(R.id.navigationMenu)
        // One dialog sits in dialog_container and a second is shown through dialogHelper.
        activity.showDialog(DialogBuilder.with(activity).positiveButton("OK"))
        val helper = AlertDialog.Builder(activity).setMessage("helper").create()
        activity.dialogHelper.show(helper)

        // The first back closes the container dialog and leaves the helper dialog open.
        activity.onBackPressed()
        assertEquals(0, dialogs.childCount)
        assertTrue(helper.isShowing)

        // The second back closes the helper dialog, and the menu stays closed.
        activity.onBackPressed()
        assertFalse(helper.isShowing)
        assertFalse(activity.mainPresenter.isMenuOpen)

        // The third back opens the menu, and the activity keeps running.
        activity.onBackPressed()
        assertTrue(activity.mainPresenter.isMenuOpen)
        assertEquals(View.VISIBLE, menu.visibility)
        assertFalse(activity.isFinishing)

        // The fourth back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun loadingChangesAreDebounced() {
        val activity = created()
        val loading = activity.findViewById<LoadingDialog>(R.id.loading_dialog)

        activity.showLoading()
        // Show and then hide within 50 ms, so after 200 ms the dialog never appeared.
        idle(50)
        activity.hideLoading()
        idle(200)
        assertEquals(View.GONE, loading.visibility)

        activity.showLoading()
        idle(50)
        // 50 ms after a show it is still hidden, and by 110 ms it is visible, so the delay falls
        // between those two.
        assertEquals(View.GONE, loading.visibility)
        idle(60)
        assertEquals(View.VISIBLE, loading.visibility)
    }

    @Test
    fun blurredBackgroundLayersArePrunedAndTheLastImageKept() {
        configure(mapOf("theme" to mapOf("useBlurryBackground" to true)))
        val activity = created()
        val layers = activity.findViewById<RelativeLayout>(R.id.containerBlurryBg)

        // Four calls leave four layers in the container.
        repeat(4) { activity.loadBlurredBackground("") }
        assertEquals(4, layers.childCount)
        val oldest = layers.getChildAt(0)

        // A fifth call adds a fifth layer for a while. After 600 ms the count is back to four, and
        // the oldest one is gone.
        activity.loadBlurredBackground("")
        assertEquals(5, layers.childCount)
        idle(600)
        assertEquals(4, layers.childCount)
        assertFalse((0 until layers.childCount).any { layers.getChildAt(it) === oldest })

        // Another 600 ms removes every layer. The main image stays visible and holds a drawable.
        idle(600)
        assertEquals(0, layers.childCount)
        val main = activity.findViewById<ImageView>(R.id.mainImageBlurryBg)
        assertEquals(View.VISIBLE, main.visibility)
        assertNotNull(main.drawable)
    }

    @Test
    fun liveStatusPollingReachesHomeScreen() {
        // Live polling on, once every 1000 ms.
        configure(mapOf("live" to mapOf("enabled" to true, "interval" to 1000)))
        var onAir = "Morning Mass"
        // fromCallable reads onAir on each subscription, so later polls see a changed value.
        app.repository = TveRepository(object : CatalogueOnly() {
            override fun fetchCatalog(): Observable<List<Category>> = Observable.fromCallable {
                listOf(Category(id = "now", items = listOf(MediaItem(id = onAir, title = onAir, isLive = true))))
            }
        })
        // setup() resumes the activity, which starts the polling.
        val activity = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)

        // The title is "Live: " followed by the live item's title, and currentMedia is that item.
        awaitTitle(activity, "Live: Morning Mass")
        assertEquals("Morning Mass", activity.currentMedia?.id)

        onAir = "Rosary"
        // One interval later the next poll picks up the new item.
        idle(1000)
        awaitTitle(activity, "Live: Rosary")
    }

    @Test
    fun liveStatusPollingRestsWhilePausedAndRunsOnceAfterAResume() {
        configure(mapOf("live" to mapOf("enabled" to true, "interval" to 1000)))
        val served = app.repository!!
        var polls = 0
        // Delegates to the served repository and counts calls to observeCurrentMedia.
        app.repository = object : ITveRepository by served {
            override fun observeCurrentMedia() = served.observeCurrentMedia().also { polls++ }
        }
        val controller = Robolectric.buildActivity(MobileActivity::class.java).setup().pause()
        val paused = polls
        // While paused, 3000 ms pass with no poll.
        idle(3000)
        assertEquals(paused, polls)

        controller.resume()
        idle(3000)
        // After the resume, 3000 ms at 1000 ms each gives four polls: one on the resume and one
        // per second after it.
        assertEquals(paused + 4, polls)
    }

    @Test
    fun aPushRefreshRegistersOnceAfterResumes() {
        configure(mapOf("services" to mapOf("firebase" to mapOf("enabled" to true, "apiKey" to "key",
            "gcmSenderId" to "1", "storageBucket" to "bucket"))))
        // A pause and a second resume must not register a second time.
        val controller = Robolectric.buildActivity(MobileActivity::class.java).setup().pause().resume()
        // Debug on, so the registration line is logged; finally switches it off even if posting
        // throws.
        DebugSettings.state.enabled = true
        try {
            EventBus.post(PushRefreshEvent())
        } finally {
            DebugSettings.state.enabled = false
        }
        // Exactly one registration after two resumes.
        assertEquals(1, ShadowLog.getLogs().count { it.msg.contains("Registered Token ID") })
        controller.pause()
    }

    @Test
    fun anItemUpdatesThePendingSessionAfterAPauseAndResume() {
        // TVE auth on.
        configure(mapOf("auth" to mapOf("tve" to true)))
        Robolectric.buildActivity(MobileActivity::class.java).setup().pause().resume()
        SessionManager.getInstance().setAuthStatus(AuthStatus.AUTHENTICATED)
        // An item emitted after the status is set must clear the pending session and keep it
        // authenticated.
        app.itemSubject!!.onNext(MediaItem(id = "mp-1", title = "Rosary"))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(SessionManager.getInstance().isPending())
        assertEquals(AuthStatus.AUTHENTICATED, SessionManager.getSession().status)
    }

    /** A gateway that serves only the catalogue. */
    abstract class CatalogueOnly : ContentGateway {
        /**
         * Each gateway call other than fetchCatalog throws UnsupportedOperationException, so a
         * subclass has to provide only fetchCatalog.
         */
        private fun none(): Nothing = throw UnsupportedOperationException()
        override fun setToken(token: Any?) = none()
        override fun hasToken() = none()
        override fun listSeasons(series: Series) = none()
        override fun listEpisodes(seasonId: String, season: Season) = none()
        override fun listSeriesContent(series: Series) = none()
        override fun signIn() = none()
        override fun fetchCategory(category: Category) = none()
        override fun clearCache() = none()
        override fun fetchMediaDetails(content: MediaItem) = none()
    }

    /**
     * Polls for up to 5000 ms, idling the main looper every 10 ms, then asserts the title.
     */
    private fun awaitTitle(activity: MobileActivity, title: String) {
        val deadline = System.currentTimeMillis() + 5000
        while (activity.title.toString() != title && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(title, activity.title.toString())
    }

}
