/*
 * Builds the collector URLs the reporters send to from two base URLs held by one shared instance.
 */
package app.sdk.core.tracking.model

/**
 * Where the reporters send: the collectors' base URLs, set from the analytics settings when
 * SessionManager is initialised. The JW sources end with "?" so the query follows directly.
 */
class ReportSources(private val jwBaseUrl: String, private val googleBaseUrl: String) {
    fun playbackSource() = "$jwBaseUrl/playback?"
    fun mediaSource() = "$jwBaseUrl/media?"
    fun googleSource() = googleBaseUrl

    companion object {
        @JvmStatic
        var source = ReportSources("", "")
    }
}
