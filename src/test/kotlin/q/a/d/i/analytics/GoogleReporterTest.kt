/*
 * Checks the hits GoogleReporter sends to a CollectorServer, either through SessionManager's
 * trackers or from a reporter built directly from tracker ids. Each test gets its own collector,
 * which is stopped after the test. The config's serverUrl is pointed at that collector before
 * SessionManager.initialize reads the config. Sending returns nothing to wait on, so tests poll
 * the collector for up to five seconds before asserting.
 */
package q.a.d.i.analytics

import android.app.Application
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import servers.CollectorServer
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.session.SessionManager

/** Analytics hits through SessionManager's trackers and GoogleReporter to the collector stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoogleReporterTest {
    private val collector = CollectorServer().apply { start() }

    @Before
    fun setUp() {
        AppHolder.get(RuntimeEnvironment.getApplication()).run {
            initialize()
            // This update must come before SessionManager.initialize so that the trackers built
            // from the config post to this test's collector.
            update(mapOf("serverUrl" to collector.baseUrl))
        }
        SessionManager.initialize(AppHolder.config)
    }

    @After
    fun tearDown() = collector.stop()

    /**
     * Polls every 20 ms until at least count hits have arrived or five seconds have passed, then
     * returns whatever arrived. A shortfall shows up in the caller's assertions, not here.
     */
    private fun awaitHits(count: Int): List<Pair<String, Map<String, String>>> {
        val end = System.currentTimeMillis() + 5000
        while (collector.hits().size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        return collector.hits()
    }

    @Test
    fun screenHitIsOneBatchLinePerTrackerId() {
        SessionManager.trackers().getValue("flicast_ga").setLabels(listOf("UA-1", "UA-2"))
        SessionManager.getInstance().screenName("/Schedule").action("Schedule").send()

        val hits = awaitHits(2)
        // One request carries both hits: the batch holds one line per tracker id, in the order the
        // labels were set (UA-1, then UA-2).
        assertEquals(1, collector.received.size)
        assertEquals(listOf("UA-1", "UA-2"), hits.map { it.second["tid"] })
        hits.forEach { (path, hit) ->
            assertEquals("/collect/batch", path)
            assertEquals("pageview", hit["t"])
            assertEquals("/Schedule", hit["dp"])
            assertEquals("Schedule", hit["dt"])
        }
    }

    @Test
    fun callerParametersOverrideTheDefaultsButNotTheEvent() {
        // The caller's tid replaces the default and cd1 is added. ea stays Play from the event
        // arguments despite the override, and v and t are still filled in.
        GoogleReporter(listOf("UA-1"), "pub").sendEvent("Video", "Play", "Intro", parameters = mapOf("tid" to "UA-9", "ea" to "Other", "cd1" to "x"))

        val hit = awaitHits(1).single().second
        assertEquals("UA-9", hit["tid"])
        assertEquals("Play", hit["ea"])
        assertEquals("x", hit["cd1"])
        assertEquals("1", hit["v"])
        assertEquals("event", hit["t"])
    }

    @Test
    fun blankScreenNameSendsNothing() {
        val reporter = GoogleReporter(listOf("UA-1"), "pub")
        reporter.sendScreenView(" ", "/home")
        reporter.sendScreenView("Home", "/home")

        // Waiting for the valid hit and then 200 ms more gives any hit from the blank name time to
        // arrive. A lone Home therefore shows the blank one sent nothing.
        awaitHits(1)
        Thread.sleep(200)
        assertEquals(listOf("Home"), collector.hits().map { it.second["dt"] })
    }

    @Test
    fun sessionControlIsSentAsAPageviewHit() {
        GoogleReporter(listOf("UA-1"), "pub").sendSessionControl(true)

        val hit = awaitHits(1).single().second
        // Passing true is sent as sc=start.
        assertEquals("start", hit["sc"])
        assertEquals("pageview", hit["t"])
    }

    @Test(expected = Error::class)
    fun noTrackerIdThrows() {
        // An empty tracker-id list makes sending throw an Error, not an Exception, which is why
        // expected names Error.
        GoogleReporter(emptyList(), "pub").sendEvent("Video", "Play")
    }
}
