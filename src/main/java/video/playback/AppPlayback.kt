package video.playback

import android.content.Context
import android.net.ConnectivityManager
import app.core.App
import media.app.core.ads.playback.AdEventListener
import media.app.core.tracking.AdPlayer

/** The app's one ad player, made on first use and handed to the ad engine. */
internal fun App.adPlayer(): AdPlayer =
    AdEventListener.adPlayer ?: AdPlayer(this).also { AdEventListener.adPlayer = it }

/** Whether the device has a connected network. */
@Suppress("DEPRECATION")
internal fun App.isOnline(): Boolean =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
