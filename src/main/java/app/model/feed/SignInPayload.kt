/*
 * Keeps the signInResponse object as an untyped string-keyed map.
 */
package app.model.feed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SignInPayload {
    @SerializedName("signInResponse")
    @Expose
    var data: Map<String, Any> = mapOf()
}
