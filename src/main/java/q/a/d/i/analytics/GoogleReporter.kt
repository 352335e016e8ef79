/*
 * Turns events, exceptions, screen views and session starts or ends into URL-encoded key=value hit
 * lines and posts them to an address read from ReportSources. Each public send method builds its
 * own keys and hands them to sendHit. sendHit checks the tracker ids and publisher inherited from
 * TrackingReporter, then builds one line per tracker id and sends all lines in a single POST body.
 * Keys merge with later maps winning: per-tracker defaults first, then the caller's parameters,
 * then the method's own keys.
 */
package q.a.d.i.analytics

import android.util.Log
import app.sdk.core.tracking.model.ReportSources
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import tv.floatleft.flicore.config.AppHolder
import java.net.URLEncoder

class GoogleReporter(trackerIds: List<String>, publisher: String) : TrackingReporter(trackerIds, publisher) {
    /**
     * Everything before "://" in the source, such as "https"; if the source has no "://",
     * substringBefore returns the whole string.
     */
    private var scheme = ReportSources.source.googleSource().substringBefore("://")
    /**
     * Host and path after the scheme, with "?" appended; if the source has no "://", this is also
     * the whole string.
     */
    private val endpoint = ReportSources.source.googleSource().substringAfter("://") + "?"

    fun sendEvent(category: String,
                  action: String,
                  label: String = "",
                  eventValue: String? = null,
                  parameters: Map<String, String> = emptyMap()) {

        // These keys win over a caller parameter with the same key, such as "ec"; an empty label
        // is still sent as "el=".
        val event = mutableMapOf(
                "ec" to category,
                "ea" to action,
                "el" to label
        )
        // "ev" is only sent when a value is given.
        eventValue?.let { event.put("ev", eventValue) }

        sendHit("event", parameters + event)
    }

    fun sendException(description: String, fatal: Boolean,parameters: Map<String, String> = emptyMap()) {
        // fatal is sent as the text "true" or "false".
        val exception = mutableMapOf(
                "exd" to description,
                "exf" to fatal.toString()
        )

        sendHit("exception", parameters + exception)
    }

    fun sendScreenView(name: String, path: String, parameters: Map<String, String> = emptyMap()) {
        val event = mutableMapOf(
                "dt" to name,
                "dp" to path
        )
        // A screen view with a blank name or path is dropped without any log or error.
        if (name.isNotBlank() && path.isNotBlank()) sendHit("pageview", parameters + event)
    }

    fun sendSessionControl(start: Boolean, parameters: Map<String, String> = emptyMap()) {
        val session = mutableMapOf(
                "sc" to if (start) "start" else "end",
                "dp" to AppHolder.getInstance().appInfo.appName)

        // Sent as a pageview of the app's name; the caller's parameters may still replace "t".
        sendHit("pageview", parameters + session)
    }

    /**
     * URL-encodes each key and value as UTF-8 and joins the pairs with "&"; a null map gives an
     * empty string. Example: {"dt" to "Home page", "dp" to "/a"} becomes "dt=Home+page&dp=%2Fa".
     */
    private fun encodeParams(parameters: Map<String, String>?): String {
        val params = parameters ?: emptyMap<String,String>()
        return params.map { (key, value) ->
            URLEncoder.encode(key, "UTF8") to URLEncoder.encode(value, "UTF8")
        }.joinToString(separator = "&") { (key, value) ->
            "$key=$value"
        }
    }

    private fun buildUrl(): String {
        return "$scheme://$endpoint"
    }

    private fun sendHit(hitType: String?, parameters: Map<String, String>) {
        // Stops before any network work when no tracker id or a blank publisher is set;
        // kotlin.Error is not an Exception, so a catch for Exception does not stop it.
        if (properties.isEmpty() || publisher.isBlank()) {
            Log.e(TAG, "GoogleReporter event ignored.")
            throw Error("""
                |You must set your tracker ID and publisher name with GoogleReporter.configure(withTrackerId:
                |<String>, publisherName: <String>) or GoogleReporter.configure(withTrackerIds: <[String, String, ...]>,
                |publisherName: <String>))
                |""")
        }

        // One encoded line per tracker id; caller keys replace these defaults, so even "tid" can
        // be overridden. A missing http.agent property is sent as the text "null".
        val params = properties.map { property ->
            val default = hashMapOf(
                    "tid" to property,
                    "aid" to AppHolder.getInstance().appInfo.appId,
                    "cid" to AppHolder.getInstance().appInfo.clientId,
                    "an" to AppHolder.getInstance().appInfo.appName,
                    "av" to AppHolder.getInstance().appInfo.appVersion,
                    "ua" to System.getProperty("http.agent").toString(),
                    "ul" to AppHolder.getInstance().appInfo.language,
                    "sr" to AppHolder.getInstance().appInfo.screenResolution,

                    "v" to "1",
                    "aip" to "1"
            )
            // A null hit type leaves "t" out of the defaults entirely.
            hitType?.let { default.put("t", hitType) }
            encodeParams(default + parameters)
        }

        val url = buildUrl()
        // Lines are joined with newlines, so two tracker ids give a two-line body sent in one
        // POST.
        val batch = params.joinToString(separator = "\n")
        // The request is asynchronous; its result is not used.
        Fuel.post(url).body(batch).responseString { _, response, result: Result<String, FuelError> ->
        }
    }

    companion object {
        /**
         * Log tag for the ignored-hit error in sendHit.
         */
        const val TAG = "GoogleReporter"
    }
}
