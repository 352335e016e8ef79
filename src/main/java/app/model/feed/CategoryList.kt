/*
 * Gson model wrapping the category list read from the media$categories key.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryList {
    @SerializedName("media\$categories")
    @Expose
    var categories: List<Category> = listOf()
}
