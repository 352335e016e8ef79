/*
 * Checks what App sets up at start under Robolectric: the bundled config merged over the schema
 * defaults, the serverUrl setting moving the endpoints, and analytics settings reaching the
 * registered trackers. Every test reads the running application through app. ConfigManager.update
 * changes the model that getConfigModel returns afterwards. The tracker test first swaps
 * SessionManager's tracker map for fakes, so only the update calls made after the swap reach them.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.Tracker
import q.a.d.i.events.BaseEvent

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * A getter rather than a stored value, so each access casts whatever application Robolectric
     * is running at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @Test
    fun startLoadsTheBundledConfigOverTheSchemaDefaults() {
        val config = app.getConfigModel()
        // present keys override the schema's defaults, also inside a section ...
        assertEquals("FLI Core", config.appInfo.appName)
        assertTrue(config.navigation.isSearchEnabled())
        // ... absent keys keep them, beside overridden ones
        assertEquals(600, config.int("navigation.navigationMenu.buttonPressDelay"))
        // Both of these values come from the schema, because the bundled config sets neither key.
        assertEquals(3600000, config.int("video.maxInitialBitrate"))
        // The endpoint base URL carries a trailing slash.
        assertEquals("http://127.0.0.1:8080/", config.api.endpoints["featuredCategory"]?.baseUrl)
        // appId is not taken from the file; it equals the package the test runs under.
        assertEquals(app.packageName, config.appInfo.appId)
        assertFalse(config.isLicenseValid)
        assertNotNull(app.configLoader)
        // Start registers a tracker under the key "flicast_ga".
        assertTrue(SessionManager.trackers().containsKey("flicast_ga"))
    }

    @Test
    fun serverUrlSettingPointsTheEndpointsAtAnotherServer() {
        // The server URL is given without a trailing slash.
        ConfigManager.getInstance(app).update(mapOf("serverUrl" to "http://127.0.0.1:4321"))
        assertEquals("http://127.0.0.1:4321/", app.getConfigModel().api.endpoints["signIn"]?.baseUrl)
        // Addresses in other sections are rebuilt on the same server: the pre-roll URL becomes the
        // new base followed by "/vast/preroll".
        assertEquals("http://127.0.0.1:4321/vast/preroll", app.getConfigModel().str("ads.preRollUrl"))
    }

    @Test
    fun dryRunUpdateAppliesFlagsToMatchingTrackersAndLabelsFromEnabledProviders() {
        val ga = FakeTracker()
        val jw = FakeTracker()
        val other = FakeTracker()
        // The cast relies on trackers() handing back a map that can be changed, so the fakes
        // replace whatever start registered.
        @Suppress("UNCHECKED_CAST")
        (SessionManager.trackers() as MutableMap<String, Tracker>).apply {
            clear()
            put("flicast_ga", ga)
            put("JWRESELLER", jw)
            put("other", other)
        }
        // The "extra" provider is disabled, and its label "hidden" must not reach any tracker.
        val providers = mapOf("extra" to mapOf("enabled" to false, "label" to "hidden"))
        // This update carries no dryRun key, so setDryRun is not expected to run.
        ConfigManager.getInstance(app).update(mapOf("analytics" to mapOf("providers" to providers)))
        assertNull("no dry-run change, no listener call", ga.dryRunSet)

        // Only the dryRun flag changes here, and it is pushed to every tracker whose key names a
        // provider.
        ConfigManager.getInstance(app).update(mapOf("analytics" to mapOf("dryRun" to true)))
        assertEquals(true, ga.dryRunSet)
        // "JWRESELLER" still receives the flag, because key and provider name are compared without
        // regard to case.
        assertEquals("provider names match ignoring case", true, jw.dryRunSet)
        assertNull("no provider of that name", other.dryRunSet)
        // The labels list holds only "flicast"; the disabled provider's "hidden" is left out.
        assertEquals(listOf("flicast"), ga.labelsSet)
        assertNull("labels go to flicast_ga only", jw.labelsSet)
    }

    /**
     * Records the last value passed to each setter, so null means that setter was never called.
     */
    private class FakeTracker : Tracker {
        var dryRunSet: Boolean? = null
        var labelsSet: List<String>? = null
        override fun setDryRun(dryRun: Boolean) { dryRunSet = dryRun }
        override fun setLabels(labels: List<String>) { labelsSet = labels }
        override fun track(event: BaseEvent) {}
        override fun start() {}
        override fun stop() {}
    }
}
