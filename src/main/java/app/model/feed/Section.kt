/*
 * Gson model of a titled section whose entries each carry their own category list.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Section {
    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("entries")
    @Expose
    var entries: List<CategoryList> = listOf()
}
