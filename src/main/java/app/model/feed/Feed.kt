/*
 * Gson model of a feed response, holding its entries list, which stays empty when absent.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Feed {

    @SerializedName("entries")
    @Expose
    var entries: List<FeedEntry> = listOf()
}
