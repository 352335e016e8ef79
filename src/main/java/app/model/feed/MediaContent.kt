/*
 * Gson model of one media$content entry with duration, bitrate, content type and title, each
 * keeping its zero or empty default when its key is absent.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MediaContent {
    @SerializedName("plfile\$duration")
    @Expose
    var duration: Double = 0.0

    @SerializedName("plfile\$bitrate")
    @Expose
    var bitrate: Long = 0L

    @SerializedName("plfile\$contentType")
    @Expose
    var contentType: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""
}
