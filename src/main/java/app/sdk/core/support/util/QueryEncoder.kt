/*
 * Encodes a parameter map as form-style query text: e.g. {"a b": "x&y", "c": null} gives
 * "a+b=x%26y&c=".
 */
package app.sdk.core.support.util

import java.net.URLEncoder

object QueryEncoder {
    /** URL-encoded "key=value" pairs joined by "&"; a null value is sent empty. */
    fun encode(params: Map<String, String?>): String =
        params.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.orEmpty(), "UTF-8")
        }
}
