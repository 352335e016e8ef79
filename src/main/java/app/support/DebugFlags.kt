/*
 * Named switches read from JVM system properties.
 */
package app.support

/** A debug switch: off unless the JVM property [property] is "true", or the code turns it on. */
class DebugFlag(private val property: String) {
    /**
     * Read once when the flag is built; a later change to the property is not seen, but assigning
     * enabled is.
     */
    var enabled: Boolean = System.getProperty(property) == "true"

    fun isEnabled(): Boolean = enabled
}

/** Debug switches of the network layer: verboseLogging logs every request and response body. */
object DebugFlags {
    val verboseLogging = DebugFlag("flicore.verboseLogging")
}
