/*
 * Drives AccountScreen, SubscriptionsScreen, TubeChannelScreen, MovieSpringboardScreen and
 * SimpleGuideScreen through the single activity's navigator, against the server from serve(). That
 * server is made anew for each test instance and stopped after the test. Each test creates the
 * activity first, adjusts the config with configure where behaviour depends on it, then opens a
 * screen and reads its views. Server answers arrive later, so tests wait on adapter counts or
 * visibilities before asserting, and the guide tests also let the main looper run between steps.
 */
package tv.floatleft.flicore.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import app.core.location.LocationModel
import com.wealthfront.magellan.support.SingleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import servers.StandInResponse
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import tv.floatleft.flicore.ui.subscriptions.SubscriptionsScreen
import tv.floatleft.flicore.ui.tubechannel.TubeChannelScreen
import java.time.Duration

/** Account, subscriptions, channel and guide screens on the content stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountChannelAndGuideScreensTest {
    private val server = serve()

    @After
    fun stop() = server.stop()

    /**
     * layout(view) is called after every find, so getChildAt on the returned grid sees the
     * adapter's current items.
     */
    private fun grid(view: View): RecyclerView = find<RecyclerView>(view).also { layout(view) }

    @Test
    fun accountShowsTheLocationCodeAndTheSignInState() {
        activity()
        // The location code given here is the one the account screen must show through
        // R.string.location_code.
        app.locationModel = LocationModel(app, "MA-02134").also { signIn() }
        // With the TV-provider section on, the screen takes the app's session tracker as its repository.
        configure(mapOf("auth" to mapOf("tve" to true)))
        val screen = AccountScreen()
        SingleActivity.getNavigator().goTo(screen)
        // === requires the very same object, not just an equal one.
        assertTrue(screen.contentRepository === app.sessionTracker)
        val texts = shownTexts(screen.view)
        assertTrue(texts.contains(app.getString(R.string.location_code, "MA-02134")))
        assertTrue(texts.contains(app.getString(R.string.signed_in)))
    }

    @Test
    fun unsubscribeRemovesOnlyOnThePositiveButtonAndAChannelOpensItsMediaThenTheSpringboard() {
        val activity = activity()
        val screen = SubscriptionsScreen()
        SingleActivity.getNavigator().goTo(screen)
        // The server's subscription list has two channels, and the test continues only once both
        // are in the grid.
        waitFor { grid(screen.view).adapter?.itemCount == 2 }
        val dialogs = activity.findViewById<ViewGroup>(R.id.dialog_container)
        // Long-presses the first channel, then clicks the dialog_container button whose text
        // matches the label's string.
        fun answer(label: Int) {
            grid(screen.view).getChildAt(0).performLongClick()
            views(dialogs).filterIsInstance<Button>().first { it.text == app.getString(label) }.performClick()
        }
        answer(R.string.cancel)
        assertEquals(2, grid(screen.view).adapter!!.itemCount)
        // Cancel left both channels. Unsubscribe closes the dialog, emptying dialog_container, and
        // removes the first channel, so ch-2 becomes the first cell.
        answer(R.string.unsubscribe_label)
        assertEquals(0, dialogs.childCount)
        assertEquals(1, grid(screen.view).adapter!!.itemCount)

        grid(screen.view).getChildAt(0).performClick()
        val channel = SingleActivity.getNavigator().currentScreen() as TubeChannelScreen
        assertEquals("ch-2", channel.channel?.id)
        // ch-2's media list holds one item, ch-2-a, and clicking it opens a MovieSpringboardScreen
        // for that item.
        waitFor { grid(channel.view).adapter?.itemCount == 1 }
        grid(channel.view).getChildAt(0).performClick()
        assertEquals("ch-2-a", (SingleActivity.getNavigator().currentScreen() as MovieSpringboardScreen).content.id)
    }

    @Test
    fun loadsTheCountriesShowsTheFirstCountrysGuideAndNoDataForAnEmptyOne() {
        activity()
        val screen = SimpleGuideScreen()
        SingleActivity.getNavigator().goTo(screen)
        val picker = screen.view.findViewById<Spinner>(R.id.guide_menu_picker)
        // The server's country list has three entries.
        waitFor { picker.adapter?.count == 3 }
        // The spinner reports its first item once it has an adapter; its listener takes it from there.
        picker.onItemSelectedListener!!.onItemSelected(picker, null, 0, 0)
        val list = screen.view.findViewById<ExpandableListView>(R.id.guide_expandableListView)
        waitFor { list.expandableListAdapter.groupCount == 3 }
        // Position 0 is United States, whose guide has three groups, and the list is shown.
        assertEquals("United States", screen.view.countryName)
        assertEquals(View.VISIBLE, list.visibility)
        // Past the first layout pass, a later one (the user scrolling) keeps the user's position.
        list.viewTreeObserver.dispatchOnGlobalLayout()
        list.smoothScrollToPosition(2)
        list.viewTreeObserver.dispatchOnGlobalLayout()
        // Still 2 after the second layout pass, so the listener did not move the list back to its
        // starting position.
        assertEquals(2, shadowOf(list).smoothScrolledPosition)

        // Position 2 is a country with an empty guide: no_guide appears and the list becomes
        // INVISIBLE rather than GONE.
        picker.onItemSelectedListener!!.onItemSelected(picker, null, 2, 2)
        waitFor { screen.view.findViewById<View>(R.id.no_guide).visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, list.visibility)
    }

    @Test
    fun theGuideTakesDetailsWithoutAChannelCodeAndHidesLoadingOnceLoadedOrFailed() {
        val loading = activity().findViewById<View>(R.id.loading_dialog)
        // The details body has only a color and no channel code. configure sends guideDetails to
        // this route and the guide endpoint to content/none, so the later guide request fails.
        server.route("/content/guide/plain") { StandInResponse(200, """{"color":"#FFCC00"}""") }
        configure(mapOf("api" to mapOf("endpoints" to mapOf("guideDetails" to mapOf("basePath" to "content/guide/plain"),
            "guide" to mapOf("basePath" to "content/none")))))
        val screen = SimpleGuideScreen()
        SingleActivity.getNavigator().goTo(screen)
        val picker = screen.view.findViewById<Spinner>(R.id.guide_menu_picker)
        val noGuide = screen.view.findViewById<View>(R.id.no_guide)
        // Alternates 20 ms of main-looper time with 20 ms of real sleep, 25 times (about half a
        // second), so replies from other threads arrive and their main-thread work runs.
        fun settle() = repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        // Waits for the countries and for the guideDetails request alike, since the details
        // outcome is what the next assertions check.
        waitFor { picker.adapter?.count == 3 && server.received.any { it.path == "/content/guide/plain" } }
        settle()
        // A details reply without a channel code does not bring up no_guide, and the loading
        // dialog ends up hidden.
        assertNotEquals(View.VISIBLE, noGuide.visibility)
        assertEquals(View.GONE, loading.visibility)

        // The guide request fails.
        picker.onItemSelectedListener!!.onItemSelected(picker, null, 0, 0)
        waitFor { noGuide.visibility == View.VISIBLE }
        settle()
        // Loading is hidden after a failed guide too, not only after a loaded one.
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun backWithTheMenuAtTheRootLeavesTheKeyToTheMenu() {
        activity()
        configure(mapOf("navigation" to mapOf("navigationMenu" to mapOf("enabled" to true))))
        val screen = SimpleGuideScreen()
        // replace makes the guide the root screen, and with the menu enabled, back at the root is
        // left unhandled and navigationMenuExit is set.
        SingleActivity.getNavigator().replace(screen)
        assertFalse(screen.handleBack())
        assertTrue(screen.navigationMenuExit)

        configure(mapOf("navigation" to mapOf("navigationMenu" to mapOf("enabled" to false))))
        // With the menu disabled, the same screen handles back itself and returns true.
        assertTrue(screen.handleBack())
    }
}
