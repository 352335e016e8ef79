/*
 * Gson model of one feed item with optional text, a numeric pubDate, URLs, categories and media
 * content entries.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FeedEntry {
    @SerializedName("guid")
    @Expose
    var guid: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("pubDate")
    @Expose
    var pubDate: Long? = null

    @SerializedName("description")
    @Expose
    var description: String? = null

    /**
     * \$ escapes the dollar sign, so the key is the literal pl1$series_description rather than a
     * string template.
     */
    @SerializedName("pl1\$series_description")
    @Expose
    var seriesDescription: String? = null

    @SerializedName("plmedia\$defaultThumbnailUrl")
    @Expose
    var defaultThumbnailUrl: String? = null

    @SerializedName("plmedia\$publicUrl")
    @Expose
    var publicUrl: String? = null

    /**
     * The lists default to empty rather than null, so callers can iterate them when the keys are
     * missing.
     */
    @SerializedName("media\$categories")
    @Expose
    var categories: List<Category> = listOf()

    @SerializedName("media\$content")
    @Expose
    var content: List<MediaContent> = listOf()
}
