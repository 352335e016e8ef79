package app.core.location

import android.content.Context
import app.content.model.MediaItem

/**
 * The signed-in user's location: its code, shown on the settings page, and whether the user is
 * signed in.
 */
class LocationModel(private val context: Context, var locationCode: String = "") {

    var authenticated: Boolean = false

    fun isAuthenticated(): Boolean = authenticated

    /**
     * Stores the item (and its playback position) in the media database.
     */
    fun saveMedia(item: MediaItem) {
        item.saveToDatabase(context)
    }
}
