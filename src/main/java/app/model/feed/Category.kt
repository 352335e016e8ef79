/*
 * Gson model holding one category name read from the media$name key.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Category {
    @SerializedName("media\$name")
    @Expose
    var name: String = ""
}
