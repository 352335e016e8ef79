/*
 * Runs MobileActivity under Robolectric against a local content server and checks which root
 * screen it picks, the licence dialog, the toolbar and back handling, deep links, the provider
 * icon and cast-state events. Each test calls configure before start, because the screen or view
 * it expects depends on those settings when the activity is built. Screens are read from
 * SingleActivity's navigator, so every assertion refers to the activity built most recently.
 * KeepingScreen lets a test decide whether back is consumed.
 */
package tv.floatleft.flicore.ui

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.common.core.analytics.events.CastStateEvent
import app.core.App
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.support.SingleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.floatleft.flicore.EventBus
import signin.SignInService
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.UserCredentials
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.base.view.TitleScreenView
import tv.floatleft.flicore.ui.custom.dialog.generic.CustomDialog
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.menu.options.OptionsScreen
import tv.floatleft.flicore.ui.search.SearchScreen

@RunWith(RobolectricTestRunner::class)
class MobileActivityTest {
    private val server = serve()

    @After
    fun stop() = server.stop()

    /**
     * Inside this class, this member is used instead of the package-level configure. It updates
     * the ConfigManager of the Robolectric application.
     */
    private fun configure(changes: Map<String, Any?>) =
        ConfigManager.getInstance(RuntimeEnvironment.getApplication()).update(changes)

    /**
     * setup runs the whole lifecycle through resume. Unlike activity() in the support file, this
     * reaches the licence check and its facade.
     */
    private fun start() = Robolectric.buildActivity(MobileActivity::class.java).setup().get()

    /**
     * Collects the text of every TextView, Buttons included, depth-first, whether or not it is
     * visible. shownTexts is the variant that skips hidden views.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The toolbar's navigation icon is an ImageButton child, and this takes the first one. first()
     * throws if the toolbar shows no navigation icon.
     */
    private fun navigationButton(toolbar: Toolbar): ImageButton =
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first()

    @Test
    fun startShowsHomeBehindTheLicenceFacadeAndOkClosesTheApp() {
        // The later checks rely on AppHolder and the repository of the app's own App class, so
        // this confirms Robolectric built that class.
        assertTrue(RuntimeEnvironment.getApplication() is App)
        // The default configuration enables search, and the toolbar test below relies on the
        // search icon that follows from it.
        assertEquals(true, AppHolder.config.navigation.isSearchEnabled())

        val activity = start()

        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)
        assertEquals("HOME", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.license_facade).visibility)
        val dialog = activity.findViewById<ViewGroup>(R.id.dialog_container).getChildAt(0) as CustomDialog
        // single() fails if the dialog has no Button among its direct children, or more than one.
        val ok = (0 until dialog.childCount).map { dialog.getChildAt(it) }.filterIsInstance<Button>().single()
        assertEquals("OK", ok.text.toString())
        ok.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun rootHomeShowsTheCatalogueRows() {
        // activity() stops before resume, so no licence dialog covers home. The activity is
        // dropped and the screen is read from the navigator.
        val home = activity().let { SingleActivity.getNavigator().currentScreen() as HomeScreen }
        // Categories load from the server off the main thread. The wait needs all four rows to be
        // filled before they are laid out.
        waitFor { home.categories.size == 4 && home.categories.all { it.items.isNotEmpty() } }
        // Without a measured size the RecyclerView rows create no children, and shownTexts would
        // find no titles.
        layout(home.view)
        assertTrue(shownTexts(home.view).containsAll(listOf("LIVE", "FEATURED", "Advent Reflections")))
    }

    @Test
    fun rootScreenFollowsTheAuthAndMenuSettings() {
        // With the menu enabled, options has order 1 and search has order 2, so the lower order
        // wins and the root is OptionsScreen.
        configure(mapOf("navigation" to mapOf("navigationMenu" to mapOf("enabled" to true, "navigationMenuItems" to mapOf(
            "search" to mapOf("screen" to "SearchScreen", "order" to 2),
            "options" to mapOf("screen" to "OptionsScreen", "order" to 1))))))
        start()
        assertTrue(SingleActivity.getNavigator().currentScreen() is OptionsScreen)

        // When login is required, the root becomes AccountScreen even though the menu settings
        // still apply.
        configure(mapOf("auth" to mapOf("enabled" to true, "loginRequired" to true)))
        start()
        assertTrue(SingleActivity.getNavigator().currentScreen() is AccountScreen)

        // With in-app purchase on, a signed-out user who is not required to log in starts on
        // PaywallScreen.
        configure(mapOf("auth" to mapOf("loginRequired" to false, "iap" to true)))
        val activity = start()
        assertTrue(SingleActivity.getNavigator().currentScreen() is PaywallScreen)
        SignInService.createAccount("ben", "secret")
        activity.authenticate(UserCredentials("ben", "secret"))
        // After authenticate, a fresh activity lands on HomeScreen instead of the paywall.
        start()
        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)
    }

    @Test
    fun theProviderIconShowsAfterSignInWithAProviderAndHidesAfterLogout() {
        configure(mapOf("auth" to mapOf("enabled" to true, "tve" to true, "showProviderIcon" to true)))
        val activity = start()
        val icon = activity.findViewById<ImageView>(R.id.provider_icon)
        // authenticate is called only after the activity has filled its screen list.
        waitFor { !activity.screenList.isNullOrEmpty() }
        SignInService.createAccount("viewer@example.org", "rosary-42")
        activity.authenticate(UserCredentials("viewer@example.org", "rosary-42"))
        // The icon is shown asynchronously after sign-in, so the test polls for it instead of
        // asserting at once.
        waitFor { icon.visibility == View.VISIBLE }
        icon.performClick()
        assertTrue(shownTexts(activity.window.decorView).contains("Parish Cable: your TV provider"))
        // The logout callback's result is ignored. Hiding the icon is what the next wait checks.
        activity.logout { _, _ -> }
        waitFor { icon.visibility == View.GONE }
    }

    @Test
    fun toolbarShowsSearchOnHomeAndBackOnPushedScreensAskingHandleBackFirst() {
        val activity = start()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val search = activity.findViewById<ImageView>(R.id.search_icon)
        // At the root, the search icon shows and the navigation button opens options.
        assertEquals(View.VISIBLE, search.visibility)
        assertEquals("Options", toolbar.navigationContentDescription.toString())

        search.performClick()

        assertTrue(SingleActivity.getNavigator().currentScreen() is SearchScreen)
        assertEquals(View.GONE, search.visibility)
        assertEquals("Back", toolbar.navigationContentDescription.toString())
        assertEquals("SEARCH", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())

        // KeepingScreen is pushed on top of SearchScreen. Its handleBack returns keep, so the
        // first back press is asked but does not pop it.
        val keeper = KeepingScreen()
        SingleActivity.getNavigator().goTo(keeper)
        navigationButton(toolbar).performClick()
        assertTrue(keeper.asked)
        assertTrue(SingleActivity.getNavigator().currentScreen() === keeper)

        // Once keep is false, back pops to SearchScreen, and a further back reaches the root,
        // where the search icon comes back.
        keeper.keep = false
        navigationButton(toolbar).performClick()
        assertTrue(SingleActivity.getNavigator().currentScreen() is SearchScreen)
        navigationButton(toolbar).performClick()
        assertTrue(SingleActivity.getNavigator().atRoot())
        assertEquals(View.VISIBLE, search.visibility)
    }

    @Test
    fun theOptionsToolbarStyleEndsBackAtTheRoot() {
        val activity = start()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // At the root, the navigation button opens OptionsScreen. A second press pops back to the
        // root.
        navigationButton(toolbar).performClick()
        assertTrue(SingleActivity.getNavigator().currentScreen() is OptionsScreen)
        navigationButton(toolbar).performClick()
        assertTrue(SingleActivity.getNavigator().atRoot())
        // The as? cast yields null when the background is not a ColorDrawable, and that makes the
        // color check fail.
        assertEquals(activity.getColor(R.color.toolbar), (toolbar.background as? ColorDrawable)?.color)
    }

    @Test
    fun aDeepLinkWhoseSchemeIsTheDeepLinkHostReturnsToRoot() {
        configure(mapOf("deepLinkingEnabled" to true))
        val controller = Robolectric.buildActivity(MobileActivity::class.java).setup()
        // Each link is delivered to the same activity the way a running activity receives one:
        // pause, then newIntent, then resume.
        fun open(link: String) = controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume()
        SingleActivity.getNavigator().goTo(SearchScreen())
        // A normal https link whose host is flicore leaves the pushed SearchScreen in place.
        open("https://flicore/show/1")
        assertTrue(SingleActivity.getNavigator().currentScreen() is SearchScreen)
        // A link whose scheme is the host name, here in upper case, resets navigation to
        // HomeScreen.
        open("FLICORE://show/1")
        assertTrue(SingleActivity.getNavigator().currentScreen() is HomeScreen)
    }

    @Test
    fun castStateChangesPublishConnectAndDisconnectOnce() {
        configure(mapOf("chromecast" to mapOf("enabled" to true)))
        val published = mutableListOf<String>()
        // Records the action of every CastStateEvent put on the EventBus until the subscription is
        // dropped.
        val subscription = EventBus.observe(CastStateEvent::class.java).subscribe { published.add(it.action) }
        val activity = start()
        val cast = CastContext.getSharedInstance(activity)
        // With chromecast enabled, the media route button is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.media_route_button).visibility)

        cast.setCastState(CastState.CONNECTED)
        // The first connection posts an introduction overlay. Idling the main looper lets it be
        // added before the text check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(activity.window.decorView).contains("Introducing Cast"))
        // Traced events: CONNECTED again adds nothing; the first NOT_CONNECTED adds a disconnect
        // and the repeat adds nothing; NO_DEVICES_AVAILABLE adds nothing; the final CONNECTED adds
        // a connect. That gives three events in total.
        cast.setCastState(CastState.CONNECTED)
        cast.setCastState(CastState.NOT_CONNECTED)
        cast.setCastState(CastState.NOT_CONNECTED)
        cast.setCastState(CastState.NO_DEVICES_AVAILABLE)
        cast.setCastState(CastState.CONNECTED)

        // Unsubscribing first keeps the last state change out of the published list.
        subscription.unsubscribe()
        assertEquals(listOf("Cast Connected", "Cast Disconnected", "Cast Connected"), published)
        cast.setCastState(CastState.NO_DEVICES_AVAILABLE)
        // After NO_DEVICES_AVAILABLE, the activity holds no cast session.
        assertNull(activity.castSession)
    }
}

/** A screen that keeps back to itself while keep is set. */
class KeepingScreen : Screen<TitleScreenView<KeepingScreen>>() {
    /**
     * The return value of handleBack. When true, the navigator treats back as handled and leaves
     * this screen on top.
     */
    var keep = true
    /**
     * Set on every back request, so a test can tell that the screen was asked before any pop.
     */
    var asked = false

    /**
     * The !! fails at once if the navigator creates the view without a context.
     */
    override fun createView(context: Context?) = TitleScreenView<KeepingScreen>(context!!, "Keeper")

    override fun handleBack(): Boolean {
        asked = true
        return keep
    }
}
