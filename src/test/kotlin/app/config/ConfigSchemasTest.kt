/*
 * Robolectric tests of ConfigSchemas' shared, version-keyed registry, run under a plain
 * Application.
 */
package app.config

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigSchemasTest {
    @Test
    fun registryOrdersVersionsNumericallyMergesEqualValuesAndFallsBackToTheLatest() {
        val registry = ConfigSchemas.versionedSchemas
        val v9 = mapOf("version" to "9")
        val v9Again = mapOf("version" to "9 again")
        val v10 = mapOf("version" to "10")
        try {
            registry["10.0"] = v10
            registry["9.0"] = v9
            // Numeric order: 9.0 before 10.0, though "10.0" sorts first as text.
            assertEquals(listOf("1.0", "9.0", "10.0"), registry.keys.toList())

            // "9.00" equals 9.0 as a number, so it replaces that entry's schema and the size stays
            // 3.
            registry["9.00"] = v9Again
            assertEquals(3, registry.size)
            assertSame(v9Again, ConfigSchemas.getSchema("9"))

            assertSame(v10, ConfigSchemas.latestSchema)
            // 3.5 has no entry of its own and gets the latest, the 10.0 schema.
            assertSame(v10, ConfigSchemas.getSchema("3.5"))
        } finally {
            // Runs even when an assert fails, leaving only "1.0" in the shared registry for other
            // tests; removing "9.0" also drops the "9.00" schema that replaced it.
            registry.remove("9.0")
            registry.remove("10.0")
        }
    }

    @Test
    fun aVersionThatIsNoPlainNumberGetsTheLatestSchema() {
        assertSame(ConfigSchemas.latestSchema, ConfigSchemas.getSchema("1.2.3"))
        assertSame(ConfigSchemas.latestSchema, ConfigSchemas.getSchema(""))
    }
}
