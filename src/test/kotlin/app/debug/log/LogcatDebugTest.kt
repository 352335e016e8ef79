/*
 * Checks the logToLogcat extension through Robolectric's ShadowLog. A long message is split into
 * pieces of at most 2000 characters under a shortened tag, and with DebugSettings off only INFO
 * and ERROR are logged. DebugSettings.state is shared between tests, so the After method switches
 * debug off again.
 */
package app.debug.log

import android.util.Log
import app.core.DebugSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LogcatDebugTest {
    @After
    fun reset() {
        DebugSettings.state.enabled = false
    }

    @Test
    fun longValuesAreLoggedIn2000CharacterChunksUnderA22CharacterTag() {
        // Debug on lets a DEBUG-level message through. The message is 4500 characters long.
        DebugSettings.state.enabled = true
        ("a".repeat(2000) + "b".repeat(2000) + "c".repeat(500)).logToLogcat("AVeryLongClassNameForTags", Log.DEBUG)

        val logs = ShadowLog.getLogs().filter { it.tag.startsWith("FLILOG") }
        // The tag is "FLILOG:" (7 characters) plus the first 15 characters of the class name, 22
        // in all.
        assertEquals(listOf("FLILOG:AVeryLongClassN"), logs.map { it.tag }.distinct())
        // 4500 characters split into 2000, 2000 and 500, giving three entries.
        assertEquals(3, logs.size)
        // The first entry holds something before the first piece, ending in a newline, so the test
        // checks only its end.
        assertTrue(logs[0].msg.endsWith("\n" + "a".repeat(2000)))
        assertEquals("b".repeat(2000), logs[1].msg)
        // The last piece holds whatever is left over, even though it is shorter than 2000.
        assertEquals("c".repeat(500), logs[2].msg)
    }

    @Test
    fun withDebugOffOnlyInfoAndErrorAreLogged() {
        "quiet".logToLogcat("T", Log.DEBUG)
        "shown".logToLogcat("T", Log.ERROR)
        // A map is logged as JSON, as {"k":1}.
        mapOf("k" to 1).logToLogcat("T", Log.INFO)

        val logs = ShadowLog.getLogs().filter { it.tag == "FLILOG:T" }
        // The DEBUG message is dropped, and the rest keep the order in which they were logged.
        assertEquals(listOf("shown", "{\"k\":1}"), logs.map { it.msg })
    }
}
