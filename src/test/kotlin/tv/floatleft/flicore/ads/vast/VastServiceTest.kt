/*
 * Tests VastService against an AdServer made fresh for each test and stopped after it. loadVast
 * returns a nullable RxJava Observable, and the tests block on it to read the parsed VAST: ads,
 * inline creatives, tracking events, media files and a wrapper's tag URI. Further tests check that
 * an unparseable URL gives no items and no request, and that fireTrackingEvent reaches the server.
 * They also check that the [IFA] and [LIMITADTRACKING] macros in a tag are filled from secure
 * settings when analytics is on.
 */
package tv.floatleft.flicore.ads.vast

import android.provider.Settings
import app.core.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.AdServer
import tv.floatleft.flicore.config.ConfigManager

/** VAST from the ad-server stand-in, parsed with Retrofit's Simple XML converter. */
@RunWith(RobolectricTestRunner::class)
class VastServiceTest {
    private val server = AdServer().apply { start() }
    private lateinit var service: VastService

    @Before
    fun setUp() {
        // With no @Config here, the Robolectric application is the manifest's application class,
        // which is cast to App.
        service = VastService(RuntimeEnvironment.getApplication() as App)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun loadsAnInlineAdWithSanitisedTrackingUrls() {
        // toBlocking().single() fails unless exactly one document is emitted, and ads!!.single()
        // fails unless that document holds exactly one ad.
        val ad = service.loadVast("${server.baseUrl}/vast/inline")!!.toBlocking().single().ads!!.single()

        val linear = ad.inLine!!.creatives!!.single().linear!!
        assertEquals("inline-1", ad.id)
        assertEquals("00:00:15", linear.duration)
        // Tracking events keep document order (start before complete), and url() gives exactly
        // these URLs with the query intact.
        assertEquals(listOf("start" to "${server.baseUrl}/track/start?ad=inline-1", "complete" to "${server.baseUrl}/track/complete?ad=inline-1"),
            linear.trackingEvents!!.map { it.event to it.url() })
        assertEquals("${server.baseUrl}/media/ad.mp4", linear.mediaFiles!!.single().url)
    }

    @Test
    fun loadsAWrapperPointingAtTheNextVast() {
        val wrapper = service.loadVast("${server.baseUrl}/vast/wrapper")!!.toBlocking().single().ads!!.single().wrapper!!

        assertEquals("${server.baseUrl}/vast/inline", wrapper.adTagUri)
        assertEquals("${server.baseUrl}/track/start?ad=wrapper-1", wrapper.creatives!!.single().linear!!.trackingEvents!!.single().url())
    }

    @Test
    fun invalidUrlGivesAnEmptyObservable() {
        // toList() turns an observable with no items into one empty list, so single() still has a
        // value. The empty received list shows no request was made.
        assertTrue(service.loadVast("not a url")!!.toList().toBlocking().single().isEmpty())
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun trackingEventReachesTheServer() {
        service.fireTrackingEvent("${server.baseUrl}/track/start?ad=inline-1")

        val end = System.currentTimeMillis() + 5000
        // fireTrackingEvent gives nothing to block on, so the test polls in 20 ms steps for up to
        // five seconds.
        while (server.received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals("/track/start" to mapOf("ad" to "inline-1"), server.received.single().let { it.path to it.query })
    }

    @Test
    fun withTrackingOnTheAdvertisingIdAndLimitFlagFillTheTagsMacros() {
        val app = RuntimeEnvironment.getApplication()
        // Analytics is enabled in the config before the settings are written, since the macro
        // filling under test depends on it being on.
        ConfigManager.getInstance(app).update(mapOf("analytics" to mapOf("enabled" to true)))
        // The limit flag is stored as the int 0 and comes back in the query as the string "0".
        Settings.Secure.putInt(app.contentResolver, VastService.LIMIT_AD_TRACKING_KEY, 0)
        Settings.Secure.putString(app.contentResolver, VastService.ADVERTISING_ID_KEY, "ad-1234")

        service.loadVast("${server.baseUrl}/vast/inline?ifa=[IFA]&lmt=[LIMITADTRACKING]")!!.toBlocking().single()
        // single() also proves that the tag request was the only one sent.
        assertEquals(mapOf("ifa" to "ad-1234", "lmt" to "0"), server.received.single().query)
    }
}
