/*
 * String checks used by the player.
 */
package app.support

import android.webkit.URLUtil

object StringUtils {
    /** A captions file the player can load: a valid URL to a WebVTT or SRT file. */
    fun isValidCaptionsUrl(url: String?): Boolean =
        URLUtil.isValidUrl(url) && url!!.substringBefore('?').lowercase().let { it.endsWith(".vtt") || it.endsWith(".srt") }
}
