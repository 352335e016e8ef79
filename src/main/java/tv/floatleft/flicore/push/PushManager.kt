/*
 * register() initialises Firebase before asking for a token, since the token needs an initialised
 * app; unregister() deletes the instance ID and its tokens in a blocking call.
 */
package tv.floatleft.flicore.push

import android.content.Context
import com.google.firebase.iid.FirebaseInstanceId
import tv.floatleft.flicore.services.FirebaseService

/**
 * Registers the device for push: Firebase is initialised once and the token is fetched and
 * logged. Unregistering drops the token.
 */
class PushManager(private val context: Context) {
    fun register() {
        FirebaseService().run {
            initFirebaseIfNeeded(context)
            fetchToken()
        }
    }

    fun unregister() {
        FirebaseInstanceId.getInstance().deleteInstanceId()
    }
}
