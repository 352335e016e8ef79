package app.movie.springboard

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.catalog.mapping.CatalogMapper
import app.catalog.mapping.ContentRepository
import app.client.core.download.DownloadEvent
import app.config.Globals
import app.client.core.ui.common.dialog.alert.AlertDialogView
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.content.session.ViewerSessionTracker
import app.core.App
import app.core.location.LocationModel
import app.ui.base.BaseActivity
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.support.SingleActivity
import media.app.core.ui.video.interactor.VideoInteractorImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import servers.CollectorServer
import servers.ContentServer
import servers.StandInResponse
import servers.StandInServer
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore
import tv.floatleft.flicore.ui.account.AccountScreen
import tv.floatleft.flicore.ui.signIn
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen
import video.playback.VideoPresenter

/** The movie springboard and its downloads, over the content stand-in. */
@RunWith(RobolectricTestRunner::class)
class MovieSpringboardPresenterTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh server.
     */
    private val server = ContentServer().start()
    private val app = RuntimeEnvironment.getApplication() as App
    private lateinit var host: BaseActivity
    /**
     * This navigator is kept apart from the activity's own, so screens the presenter opens can be
     * read back from it.
     */
    private val navigator = Navigator.withRoot(HomeScreen()).build()
    private lateinit var springboard: MovieSpringboardPresenter

    @Before
    fun setUp() {
        // Turns downloads on, with one progress bar per item, so the download button and its
        // progress text are available.
        ConfigManager.getInstance(app).update(mapOf("serverUrl" to server.baseUrl,
            "downloads" to mapOf("enabled" to true, "individualProgressBar" to true)))
        // Needs app.repository to be set already, which the !! enforces.
        app.sessionTracker = ViewerSessionTracker(app.cookieJar, app.repository!!)
        // Sends analytics hits to this server, where hits() reads them from paths under /collect/.
        CollectorServer.install(server)
        SessionManager.initialize(AppHolder.config)
        // signIn() runs inside also, after the LocationModel is built but before it is assigned to
        // app.locationModel.
        app.locationModel = LocationModel(app).also { signIn() }
        // The host is created, started and post-created but never resumed.
        host = Robolectric.buildActivity(MobileActivity::class.java).create().start().postCreate(null).get()
        springboard = MovieSpringboardPresenter(app, host, navigator)
    }

    @After
    fun tearDown() { server.stop(); signIn(false) }

    /**
     * The item's video URL points at an mp4 on this server.
     */
    private fun item(id: String = "mp-1") = MediaItem(id = id, title = "Morning Prayer: Monday",
        category = Category(id = "c", name = "Prayer", title = "Prayer"),
        videoInfo = PlaybackTime(url = "${server.baseUrl}/video/mp-1_1800k.mp4"))

    /**
     * Up to 200 rounds, each idling the main looper, checking the condition and sleeping 20 ms, so
     * about 4 s plus idle time before it fails. The condition is tested before the first sleep, so
     * it can pass at once.
     */
    private fun until(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Walks the decor view breadth first, one level per step. The sequence ends when a level has
     * no children (ifEmpty gives null). lastOrNull returns the last AlertDialogView in that order.
     */
    private fun dialog(): AlertDialogView? = generateSequence(listOf<View>(host.window.decorView)) { views ->
        views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null }
    }.flatten().filterIsInstance<AlertDialogView>().lastOrNull()

    /**
     * Looks only at the dialog's direct children and clicks the first Button whose text is that
     * string resource; first() throws if none matches.
     */
    private fun AlertDialogView.press(text: Int) =
        generateSequence(0) { it + 1 }.take(childCount).map(::getChildAt).filterIsInstance<Button>()
            .first { it.text == host.getString(text) }.performClick()

    /**
     * Reads the private resumePosition field by reflection; the screen must be a VideoPresenter,
     * or getLong throws.
     */
    private fun offsetOf(screen: Any?): Long =
        VideoPresenter::class.java.getDeclaredField("resumePosition").apply { isAccessible = true }.getLong(screen)

    @Test
    fun favouritesAndUserActionsGoThroughTheContentService() {
        val movie = item()
        springboard.attachMovie(FrameLayout(host), movie)
        // attachMovie sets overlay, the row view the other presenter calls take.
        val row = springboard.overlay!!
        springboard.addFavorite(movie, row)
        // Each step waits for the item to change before the next call, so the requests reach the
        // server in a fixed order.
        until { movie.isFavorite }
        springboard.removeFavorite(movie, row)
        until { !movie.isFavorite }
        springboard.addUserAction(movie, row)
        until { movie.userAction == "like" }
        springboard.removeUserAction(movie, row)
        until { movie.userAction == null }
        // POST adds and DELETE removes, first for favourites and then for the user action.
        assertEquals(listOf("POST", "DELETE", "POST", "DELETE"),
            server.received.filter { it.path.startsWith("/content/favorites") || it.path.startsWith("/content/useraction") }.map { it.method })
    }

    @Test
    fun subscriptionContentAsksToSignInAndLockedContentShowsTheLockedDialog() {
        // The item needs a subscription and is locked.
        val locked = item().apply { videoInfo.requiresSubscription = true; isLocked = true }
        springboard.attachMovie(FrameLayout(host), locked)
        // While signed in (from setUp), a click on the locked item opens the locked dialog.
        springboard.onMediaItemCellClicked(locked, 0)
        assertTrue(dialog()!!.findViewsWithText(host.getString(R.string.content_locked_title)))

        signIn(false)
        // The same click after signing out opens AccountScreen instead.
        springboard.onMediaItemCellClicked(locked, 0)
        assertTrue(navigator.currentScreen() is AccountScreen)
    }

    /**
     * Relies on View.findViewsWithText with FIND_VIEWS_WITH_TEXT, which matches text that contains
     * the given string, ignoring case.
     */
    private fun AlertDialogView.findViewsWithText(text: String): Boolean =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    @Test
    fun aStoredPositionAsksToResume() {
        val movie = item()
        // Stores a playback position of 1200 for this item before it is attached.
        VideoInteractorImpl.savePosition(app, movie, 1200L)
        springboard.attachMovie(FrameLayout(host), movie)

        springboard.onMediaItemCellClicked(movie, 0)
        // Confirming starts the video screen at the stored 1200.
        dialog()!!.press(R.string.resume_confirm)
        assertEquals(1200L, offsetOf(navigator.currentScreen()))

        springboard.onMediaItemCellClicked(movie, 0)
        // Declining starts it from 0.
        dialog()!!.press(R.string.resume_cancel)
        assertEquals(0L, offsetOf(navigator.currentScreen()))
        // Both answers are sent as analytics hits in the background, so the test waits for them.
        until { hits().contains("ResumePromptAccepted") && hits().contains("ResumePromptDeclined") }
    }

    /**
     * Joins the bodies of all collector requests into one string, so a hit name can be found with
     * contains.
     */
    private fun hits() = server.received.filter { it.path.startsWith("/collect/") }.joinToString { it.body }

    @Test
    fun theMoreContentRowLeavesOutTheItemOpensAPickAndHidesWhenNothingIsLeft() {
        // Turns on the more-content row for media items.
        ConfigManager.getInstance(app).update(mapOf("itemsProperties" to mapOf("mediaItem" to mapOf("moreContent" to mapOf("enabled" to true)))))
        val movie = MediaItem(id = "feat-100", title = "Advent Reflections", category = Category(id = "f", name = "Featured", title = "FEATURED"))
        // Attaches the movie anew and returns the row from the new overlay.
        fun row(): MoreContentRowView {
            springboard.attachMovie(FrameLayout(host), movie)
            return springboard.overlay!!.findViewById(R.id.more_content_row_view)
        }
        // Through the screen, as the app opens it: a cell picked in the row becomes the springboard's item.
        val screen = MovieSpringboardScreen(movie).also { SingleActivity.getNavigator().goTo(it) }
        val shown = screen.presenter!!.overlay!!.moreContent
        val cells = shown.findViewById<LinearLayout>(R.id.more_content_items)
        until { cells.childCount > 0 }
        // The opened item itself is not among the cells.
        assertTrue((0 until cells.childCount).none { (cells.getChildAt(it) as TextView).text == movie.title })
        assertEquals(View.VISIBLE, shown.visibility)
        val picked = (cells.getChildAt(0) as TextView).text
        cells.getChildAt(0).performClick()
        // Clicking a cell replaces the presenter's movie and the title on screen.
        assertEquals(picked, screen.presenter!!.movie.title)
        assertEquals(picked, screen.view.findViewById<TextView>(R.id.title_txt).text)
        // The picked item's row, loaded anew into its category, lists each other item once.
        val again = screen.presenter!!.overlay!!.moreContent.findViewById<LinearLayout>(R.id.more_content_items)
        until { again.childCount > 0 }
        // The reloaded row for the picked item holds exactly one cell, the first movie.
        assertEquals(listOf(movie.title), (0 until again.childCount).map { (again.getChildAt(it) as TextView).text })

        val featured = Gson().fromJson(StandInServer.dataFile("content/featured.json").readText(), JsonObject::class.java)
        featured.add("entries", JsonArray().apply { add(featured.getAsJsonArray("entries").first { it.asJsonObject.get("guid").asString == movie.id }) })
        server.route("/content/featured-one") { StandInResponse(200, featured.toString()) }
        // Points featuredCategory at the one-entry feed, so nothing is left once the item itself
        // is left out.
        ConfigManager.getInstance(app).update(mapOf("api" to mapOf("endpoints" to mapOf("featuredCategory" to mapOf("categoryPath" to "featured-one")))))
        val hidden = row()
        // Waits both for the row to hide and for the request to the new path, so the hidden row
        // came from that feed.
        until { hidden.visibility == View.GONE && server.received.any { it.path == "/content/featured-one" } }
    }

    @Test
    fun aCatalogueMp4ItemOffersTheDownloadAndALiveOneDoesNot() {
        // A catalogue repository built on the same API config the app uses.
        val catalogue = ContentRepository(CtvDataStore(app, Globals.globalConfig.api), CatalogMapper())
        // Destructuring a List takes its first two categories, as live and featured.
        val (live, featured) = catalogue.fetchCatalog().toBlocking().first()
        val mp4 = catalogue.fetchCategory(featured).toBlocking().first().items.first() as MediaItem
        // The live item is marked as a favourite before it is attached. overlay is read right
        // after each attach, giving one row per item.
        val rows = listOf(mp4, (live.items.first() as MediaItem).apply { isFavorite = true }).map {
            springboard.attachMovie(FrameLayout(host), it); springboard.overlay!! }
        // The live row's favourite state shows once its buttons are updated.
        until { rows[1].findViewById<View>(R.id.favorite_state).isSelected }
        // The mp4 item offers its download once the buttons update.
        until { rows[0].findViewById<View>(R.id.download_media_button).visibility == View.VISIBLE }
        // The live item does not offer a download.
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.download_media_button).visibility)
    }

    @Test
    fun theButtonsShowTheReloadedItem() {
        // Opened without a stream; the reload gives it its mp4, which the download button offers.
        springboard.attachMovie(FrameLayout(host), MediaItem(id = "mp-1", title = "Morning Prayer: Monday"))
        // The download button appears only after the reload has given the item a stream.
        until { springboard.overlay!!.findViewById<View>(R.id.download_media_button).visibility == View.VISIBLE }
    }

    @Test
    fun aFailedDownloadOffersDownloadAgain() {
        // Not in the media feed, so the reload keeps the item and its download address.
        val movie = item("gone").apply { videoInfo.downloadUrl = "${server.baseUrl}/video/missing.mp4" }
        springboard.attachMovie(FrameLayout(host), movie)
        val button = springboard.overlay!!.findViewById<View>(R.id.download_media_button)
        val label = { springboard.overlay!!.findViewById<TextView>(R.id.download_media_button_text).text.toString() }
        until { button.visibility == View.VISIBLE }
        button.performClick()
        // Right after the click the label already reads as downloading.
        assertEquals(host.getString(R.string.download_media_button_downloading), label())
        // Once the download fails, the label goes back to offering the download.
        until { label() == host.getString(R.string.download_media_button) }
        // A failed download leaves nothing stored for the item.
        assertNull(movie.loadFromDatabase(app))
    }

    @Test
    fun downloadProgressCancelAndDelete() {
        val movie = item()
        springboard.attachMovie(FrameLayout(host), movie)
        val row = springboard.overlay!!
        val progress = { row.findViewById<TextView>(R.id.circularProgressBarText).text.toString() }
        val label = { row.findViewById<TextView>(R.id.download_media_button_text).text.toString() }

        // Progress events are matched by cacheKey, so the event for "another item" leaves this row
        // alone.
        springboard.listenDownloadProgress(movie, row)
        EventBus.post(DownloadEvent("another item", 10))
        EventBus.post(DownloadEvent(movie.cacheKey, 42))
        until { progress() == "42%" }

        springboard.onDownloadSelected(movie, row)
        // A finished download turns the button into a delete button and stores the item.
        until { label() == host.getString(R.string.download_media_button_delete) }
        assertNotNull(movie.loadFromDatabase(app))

        springboard.showCancelDownloadDialog(movie, row)
        // Cancelling the dialog keeps the stored item.
        dialog()!!.press(R.string.cancel)
        assertNotNull(movie.loadFromDatabase(app))
        springboard.showCancelDownloadDialog(movie, row)
        // Confirming deletes the item and resets the label.
        dialog()!!.press(R.string.confirm)
        assertNull(movie.loadFromDatabase(app))
        assertEquals(host.getString(R.string.download_media_button), label())
    }
}
