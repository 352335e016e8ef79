/*
 * Drives the download of an external config through StartupTask against a local StandInServer and
 * checks both outcomes. A fetched JSON is laid over the config in use, while an HTTP failure
 * appears as a tagged message on the current screen. A Magellan single-activity host provides that
 * screen. Each test sets externalConfigUrl, starts the task and then pumps the main looper until a
 * DownloadCompleteEvent arrives.
 */
package app.core

import android.os.Bundle
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import app.content.download.manager.event.DownloadCompleteEvent
import app.core.startup.StartupTask
import app.ui.base.visibility.VisibilityManager
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen
import com.wealthfront.magellan.ScreenContainer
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
import servers.StandInResponse
import servers.StandInServer
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.config.ConfigManager

@RunWith(RobolectricTestRunner::class)
class ConfigListenerTest {
    private val app get() = RuntimeEnvironment.getApplication() as App
    /**
     * Only /config/app.json is routed; the failure test expects a request for any other path to
     * end in HTTP 404.
     */
    private val server = StandInServer()
        .route("/config/app.json") { StandInResponse(200, "{\"appInfo\":{\"appName\":\"Remote\"}}") }
        .start()

    /**
     * An empty root screen, so the only tagged view the tests can find in it is the error message.
     */
    class Blank : Screen<FrameLayout>() {
        override fun createView(context: android.content.Context?) = FrameLayout(context!!)
    }

    class Host : SingleActivity() {
        override fun createNavigator(): Navigator = Navigator.withRoot(Blank()).build()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Gives the navigator a ScreenContainer to show the root Blank screen in.
            setContentView(ScreenContainer(this))
        }
    }

    /**
     * Stops this test's server; JUnit builds a new instance, and so a new server, for each test.
     */
    @After
    fun stop() = server.stop()

    /** Starts the config loader on the external config at [path] and waits for its event. */
    private fun loadExternalConfig(path: String): FrameLayout {
        // setup() brings the host up to resumed, and the root screen's view is read before the
        // download begins.
        val screenView = Robolectric.buildActivity(Host::class.java).setup().get().let {
            SingleActivity.getNavigator().currentScreen().view as FrameLayout
        }
        var done = false
        // Subscribes before the task starts, so the completion event cannot be posted before
        // anyone listens.
        EventBus.observe(DownloadCompleteEvent::class.java).subscribe { done = true }
        // The URL has to be set before StartupTask starts, because the task needs it to decide
        // what to fetch.
        ConfigManager.getInstance(app).update(mapOf("externalConfigUrl" to server.baseUrl + path))
        StartupTask(app).start()
        // The wait is capped at 5000 ms. Each round sleeps 10 ms and then idles the main looper,
        // so work posted to it can run.
        val deadline = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Fails here if the event did not arrive before the deadline.
        assertTrue(done)
        return screenView
    }

    @Test
    fun downloadedConfigIsLaidOverTheCurrentOne() {
        val view = loadExternalConfig("/config/app.json")
        // Only appName comes from the download; "Remote" replaces the bundled name.
        assertEquals("Remote", AppHolder.config.appInfo.appName)
        assertTrue("absent keys stay", AppHolder.config.navigation.isSearchEnabled())
        // A successful download puts no message on the screen.
        assertNull(view.findViewWithTag<TextView>(VisibilityManager.MESSAGE_TAG))
    }

    @Test
    fun failedDownloadIsShownOnTheCurrentScreen() {
        val view = loadExternalConfig("/config/missing.json")
        // The failure text carries the HTTP status, here 404 for the unrouted path.
        assertEquals("Config download failed: HTTP 404", view.findViewWithTag<TextView>(VisibilityManager.MESSAGE_TAG)?.text)
        // A failed download leaves the bundled appName in place.
        assertEquals("FLI Core", AppHolder.config.appInfo.appName)
    }
}
