/*
 * Runs ChannelsScreen, ContentScreen, SecondGridScreen, SecondHomeScreen and UserMediaScreen in
 * the app's single activity, against the server from serve(). That server is made anew for each
 * test instance and stopped afterwards. Screens are opened through the navigator. Results are read
 * from their categories and adapters, the current screen, EventBus events and the navigationMenu's
 * visibility. Config changes made with configure choose which screen a content selection opens and
 * whether ContentScreen reloads when subscribed. Key presses go through activity.onKeyDown so they
 * reach the current screen as they would from the device.
 */
package tv.floatleft.flicore.ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import app.content.model.MediaItem
import app.core.session.UserSession
import app.sdk.core.user.UserStore
import com.wealthfront.magellan.support.SingleActivity
import lib.core.main.events.model.SessionStateEvent
import lib.core.main.ui.LoginStateChanged
import media.app.core.ui.video.interactor.VideoInteractorImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.channels.ChannelsScreen
import tv.floatleft.flicore.ui.content.ContentScreen
import tv.floatleft.flicore.ui.custom.components.CustomGridRecyclerView
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondGrid.SecondGridScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.usermedia.UserMediaScreen
import video.playback.VideoPresenter

/** The home screens on the catalogue of the content stand-in: channels, content, second grid, user media. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    private val server = serve()

    @After
    fun stop() = server.stop()

    /**
     * A screen counts as loaded once any category has items; categories that exist but are empty
     * do not count.
     */
    private fun loaded(screen: HomeScreen) = screen.categories.any { it.items.isNotEmpty() }

    @Test
    fun channelsShowsTheCatalogueInAGridOpensSecondHomeAndPostsTheLoginState() {
        val logins = mutableListOf<Boolean>()
        // Subscribed before the activity is created, so the login state posted while the screen
        // opens is not missed.
        EventBus.observe(LoginStateChanged::class.java).subscribe { logins += it.isLoggedIn }
        activity()
        val screen = ChannelsScreen()
        SingleActivity.getNavigator().goTo(screen)
        val grid = find<CustomGridRecyclerView>(screen.view)
        waitFor { (grid.adapter?.itemCount ?: 0) > 0 }
        // The grid flattens all categories into one list, so its item count is the sum of the
        // categories' item counts.
        assertEquals(screen.categories.sumOf { it.items.size }, grid.adapter!!.itemCount)
        // Exactly one login event arrives, and it is logged out, since nobody signed in.
        assertEquals(listOf(false), logins)

        // Clicks with the first MediaItem across the categories (entries of other types are
        // skipped), which opens SecondHomeScreen.
        screen.view.content.onMediaItemCellClicked(screen.categories.flatMap { it.items }.filterIsInstance<MediaItem>().first(), 0)
        val second = SingleActivity.getNavigator().currentScreen() as SecondHomeScreen
        // The offline prompt shown twice is there once, next to the no-content prompt.
        repeat(2) { second.view.showOfflinePrompt() }
        assertEquals(2, second.view.findViewById<ViewGroup>(R.id.container_no_content).childCount)
    }

    @Test
    fun contentLoadsRowsResubscribesInRowModeAndForwardsOnlyTheMenuKey() {
        val activity = activity()
        val screen = ContentScreen()
        SingleActivity.getNavigator().goTo(screen)
        waitFor { loaded(screen) }

        // With theme.refresh.home on, subscribing again reloads the rows. The wait ends once as
        // many SessionStateEvents have arrived as there are categories.
        configure(mapOf("theme" to mapOf("refresh" to mapOf("home" to true))))
        val sessions = mutableListOf<Boolean>()
        EventBus.observe(SessionStateEvent::class.java).subscribe { sessions += it.isActive }
        screen.onSubscribe(activity)
        // After the reload the item counts per category are 1, 2, 2 and 1, so no item was added
        // twice.
        waitFor { sessions.size == screen.categories.size }
        // Each item once after the reload.
        assertEquals(listOf(1, 2, 2, 1), screen.categories.map { it.items.size })

        val menu = activity.findViewById<View>(R.id.navigationMenu)
        menu.visibility = View.GONE
        // With the menu GONE, D-pad down leaves it hidden while the menu key shows it: only the
        // menu key is forwarded to the menu.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals(View.GONE, menu.visibility)
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        assertEquals(View.VISIBLE, menu.visibility)
    }

    @Test
    fun contentTakesTheMenuKeyOnlyWhileShown() {
        val activity = activity()
        SingleActivity.getNavigator().goTo(ContentScreen())
        SingleActivity.getNavigator().goTo(SecondGridScreen())
        val menu = activity.findViewById<View>(R.id.navigationMenu)
        // Hides the menu, presses the menu key, and returns the menu's visibility afterwards.
        fun menuKey(): Int {
            menu.visibility = View.GONE
            activity.onKeyDown(KeyEvent.KEYCODE_MENU, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
            return menu.visibility
        }
        // With SecondGridScreen on top, the key leaves the menu hidden. After going back to
        // ContentScreen, the same key shows it.
        assertEquals(View.GONE, menuKey())
        SingleActivity.getNavigator().goBack()
        assertEquals(View.VISIBLE, menuKey())
    }

    @Test
    fun secondGridOpensSecondHomePlaysDirectlyOrOpensTheSpringboardByConfig() {
        val activity = activity()
        val item = MediaItem(id = "feat-100", title = "Advent Reflections")
        // Sets both contentSelection flags, opens a new SecondGridScreen, selects the item on it,
        // and returns whichever screen is current afterwards.
        fun select(home: Boolean, play: Boolean): Any {
            configure(mapOf("navigation" to mapOf("contentSelection" to mapOf("goToSecondHomeScreen" to home, "goToVideoPlayer" to play))))
            SecondGridScreen().also { SingleActivity.getNavigator().goTo(it) }.onContentSelected(item, 0)
            return SingleActivity.getNavigator().currentScreen()
        }
        // When both flags are on, goToSecondHomeScreen takes precedence over goToVideoPlayer.
        assertTrue(select(home = true, play = true) is SecondHomeScreen)
        assertTrue(select(home = false, play = true) is VideoPresenter)
        VideoInteractorImpl.savePosition(app, item, 42_000L)
        // With a saved position of 42,000 ms for the item, selecting to play stays on
        // SecondGridScreen and puts one dialog in dialog_container instead of opening the player.
        assertTrue(select(home = false, play = true) is SecondGridScreen)
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.dialog_container).childCount)
        // With both flags off, selection opens MovieSpringboardScreen.
        assertTrue(select(home = false, play = false) is MovieSpringboardScreen)
    }

    @Test
    fun userMediaAsksSignedOutUsersToSignInLoadsTheUsersMediaAndShowsAnExpiredSession() {
        val activity = activity()
        val up = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)
        // A new UserSession is assigned so the first screen opens with nobody signed in.
        app.userSession = UserSession()
        val signedOut = UserMediaScreen()
        SingleActivity.getNavigator().goTo(signedOut)
        assertTrue(shownTexts(signedOut.view).contains(app.getString(R.string.login_required)))
        // D-pad up reaches the screen through the activity: left unhandled while signed out.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up))

        signIn()
        UserStore.setUserId("user-1")
        val signedIn = UserMediaScreen()
        SingleActivity.getNavigator().goTo(signedIn)
        // Waits until categories exist and every one of them has items, since the categories can
        // appear before their items are filled.
        waitFor { signedIn.categories.isNotEmpty() && signedIn.categories.all { it.items.isNotEmpty() } }
        assertEquals(listOf("Watchlist", "Recently Watched"), signedIn.categories.map { it.title })
        // Once signed in with user-1's media loaded, D-pad up is handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up))

        // With an id the server has no media for, the screen ends up showing the session-expired
        // text.
        UserStore.setUserId("nobody")
        val expired = UserMediaScreen()
        SingleActivity.getNavigator().goTo(expired)
        waitFor { shownTexts(expired.view).contains(app.getString(R.string.session_expired)) }
    }
}
