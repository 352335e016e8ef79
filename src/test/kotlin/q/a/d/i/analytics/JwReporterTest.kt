/*
 * Checks the JW hits built from the session's current media and sent through SessionManager.track
 * to a CollectorServer. setUp points serverUrl at a fresh collector, initializes SessionManager
 * and gives it one media item with an id, a category and a fixed UUID. tearDown resets auth
 * status, user id and current media, because SessionManager and UserStore hold them beyond a
 * single test. The hit is found by polling for the first collector path under /jw/.
 */
package q.a.d.i.analytics

import android.app.Application
import app.content.model.Category
import app.content.model.MediaItem
import app.sdk.core.user.UserStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import q.a.d.i.events.MediaEvent
import q.a.d.i.events.PlaybackEvent
import servers.CollectorServer
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.status.AuthStatus
import java.util.UUID

/** JW hits for the session's current media through SessionManager's tracker to the collector stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JwReporterTest {
    private val collector = CollectorServer().apply { start() }
    private val uuid = UUID.fromString("0123e456-7890-4abc-8def-0123456789ab")

    @Before
    fun setUp() {
        AppHolder.get(RuntimeEnvironment.getApplication()).run {
            initialize()
            update(mapOf("serverUrl" to collector.baseUrl))
        }
        SessionManager.initialize(AppHolder.config)
        SessionManager.getInstance().currentMedia = MediaItem(id = "m1", title = "Intro", category = Category(id = "c1"), uuid = uuid)
    }

    @After
    fun tearDown() {
        // Puts the session back to signed out with no media, so the next test does not start from
        // this one's state.
        SessionManager.getInstance().run { setAuthStatus(AuthStatus.UNAUTHENTICATED); update(); currentMedia = null }
        UserStore.setUserId(null)
        collector.stop()
    }

    /**
     * Returns the first hit under /jw/ and ignores any other hits the collector received. Fails
     * with AssertionError after five seconds of 20 ms polls.
     */
    private fun awaitJwHit(): Pair<String, Map<String, String>> {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            collector.hits().firstOrNull { it.first.startsWith("/jw/") }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no JW hit")
    }

    @Test
    fun impressionCarriesHitTypeAndShortIdsWithoutAuthWhenSignedOut() {
        SessionManager.track(PlaybackEvent(PlaybackEvent.PlaybackEventType.Impression, "embed-0123456789"))

        val (path, hit) = awaitJwHit()
        assertEquals("/jw/ping/playback", path)
        assertEquals("i", hit["t"])
        assertEquals("flicore-jw", hit["tid"])
        assertEquals("m1", hit["mid"])
        assertEquals("c1", hit["fid"])
        // Ids are cut to twelve characters: embed-0123456789 becomes embed-012345, and the UUID's
        // string becomes its first twelve characters, 0123e456-789.
        assertEquals("embed-012345", hit["eid"])
        assertEquals("0123e456-789", hit["pid"])
        assertEquals("flicore", hit["cfg"])
        // When signed out there is no uid key at all, not even an empty one.
        assertFalse(hit.containsKey("uid"))
    }

    @Test
    fun mediaHitCarriesTheUserIdWhenAuthenticated() {
        SessionManager.getInstance().run { setAuthStatus(AuthStatus.AUTHENTICATED); update() }
        // The id is stored with surrounding spaces, and the hit carries it trimmed, as user-7.
        UserStore.setUserId(" user-7 ")
        SessionManager.track(MediaEvent(MediaEvent.MediaEventType.Session, "e1"))

        val (path, hit) = awaitJwHit()
        // A MediaEvent goes to /jw/ping/media with t=s for Session, where the PlaybackEvent
        // Impression went to /jw/ping/playback with t=i.
        assertEquals("/jw/ping/media", path)
        assertEquals("s", hit["t"])
        assertEquals("user-7", hit["uid"])
        assertEquals("e1", hit["eid"])
    }
}
