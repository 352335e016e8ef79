/*
 * Encodes keys to URL-safe Base64.
 */
package app.support.encoding

import android.util.Base64

/**
 * Turns a key into a form safe for a database row key or a file name (URL-safe Base64).
 */
object Encoder {
    /**
     * The output uses "-" and "_" and has no "=" padding or line breaks.
     */
    fun encode(value: String): String =
        Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
}
