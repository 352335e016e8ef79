/*
 * Turns each Firebase push message into a system notification, and offers helpers that set up
 * Firebase from app config and log the registration token. For each message the notification
 * manager is fetched first, because channel creation and notify both read it. On Android O and
 * later the channel is created before the builder uses its id. Title and body come from the
 * message's notification payload. A non-empty image URL is downloaded with Glide for the large
 * icon and big picture, with the bundled logo as the fallback, and a tap opens BaseActivity.
 */
package tv.floatleft.flicore.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import tv.floatleft.flicore.R
import app.common.core.config.getConfig
import app.support.DeviceTypeChecker
import app.debug.log.logToLogcat
import app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.Random

class FirebaseService : FirebaseMessagingService() {
    companion object {
        const val TAG = "FirebaseService"
        const val CHANNEL_ID = "General"
    }

    private lateinit var notifyManager: NotificationManager

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        super.onMessageReceived(remoteMessage)
        notifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26; creating one again with the same id leaves it in place
        // rather than duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }

        val notificationBuilder = buildNotification()
            .setContentTitle(remoteMessage.notification?.title)
            .setContentText(remoteMessage.notification?.body)

        // Use the pushed image as large icon and big picture if present, else the bundled logo
        val bitmapRequest = Glide.with(baseContext).asBitmap().skipMemoryCache(true)
        // The fallback logo, loaded at 100x100, is used when the URL is null or empty, or when the
        // download throws and the let returns null. Glide's get() blocks, which works here because
        // onMessageReceived runs off the main thread.
        remoteMessage.notification?.imageUrl?.takeIf { it.toString() != "" }?.let {
            val image = try { bitmapRequest.load(it).submit().get() } catch (e: Exception) { return@let null }
            notificationBuilder
                .setLargeIcon(image)
                .setStyle(NotificationCompat.BigPictureStyle().bigPicture(image).bigLargeIcon(null))
        } ?: bitmapRequest.load(R.drawable.overhang_logo).submit(100, 100)
            .let { notificationBuilder.setLargeIcon(it.get()) }
        val intent = Intent(this, BaseActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notificationBuilder.setContentIntent(pendingIntent)

        // A random id from 0 to 59999 keeps most notifications from replacing each other; a
        // repeated id overwrites the earlier notification.
        val id = Random().nextInt(60000)
        notifyManager.notify(id, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        "Registered FCM Token ID: $token".logToLogcat("FirebaseService", Log.INFO)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_ID, NotificationManager.IMPORTANCE_LOW
        )
        channel.description = "All notifications"
        channel.enableLights(true)
        channel.lightColor = Color.BLUE
        channel.enableVibration(true)
        notifyManager.createNotificationChannel(channel)
    }

    /**
     * Sound, vibration and lights set here matter only below Android O; from O on the channel
     * settings apply. The vibration pattern alternates wait and vibrate times in ms: wait 200,
     * vibrate 600, twice.
     */
    private fun buildNotification(): NotificationCompat.Builder {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setAutoCancel(true)
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(longArrayOf(200, 600, 200, 600))
            .setLights(Color.BLUE, 1000, 1000)
    }

    /**
     * Sets up the default FirebaseApp only when config enables it, the device is not Amazon and no
     * app exists yet. apiKey, gcmSenderId and storageBucket must be non-null, or !! throws.
     */
    fun initFirebaseIfNeeded(context: Context) {
        if (getConfig().settings.enabled) {
            if (!DeviceTypeChecker.isAmazon(context)) {
                if (FirebaseApp.getApps(context).isEmpty()) {
                    getConfig().settings.apply {
                        FirebaseOptions.Builder()
                            .setApiKey(apiKey!!)
                            .setApplicationId(applicationId)
                            .setProjectId(projectId)
                            .setDatabaseUrl(databaseUrl)
                            .setGcmSenderId(gcmSenderId!!)
                            .setStorageBucket(storageBucket!!)
                            .setGaTrackingId(trackingId)
                            .build().let { FirebaseApp.initializeApp(context, it) }
                    }
                }
            } else {
                "Firebase Service is not available for Amazon Devices".logToLogcat(TAG, Log.ERROR)
            }
        }
    }

    /**
     * Asks for the instance ID asynchronously; the listeners below only log the outcome.
     */
    fun fetchToken() {
        FirebaseInstanceId.getInstance().let {
            it.instanceId.addOnCompleteListener(CompleteListener).addOnFailureListener(FailureListener)
        }
    }

    /**
     * Logs only when the exception carries a message.
     */
    private object FailureListener : OnFailureListener {
        override fun onFailure(e: Exception) {
            e.message?.let { it.logToLogcat(TAG, Log.ERROR) }
        }
    }

    private object CompleteListener : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            // A successful task with a null or empty token also counts as a failure;
            // task.exception may then be null and prints as "null".
            if (!task.isSuccessful || task.result?.token.isNullOrEmpty()) {
                "${task.exception}".logToLogcat(TAG, Log.ERROR)
                return
            }
            "Registered Token ID: ${task.result?.token}".logToLogcat(TAG)
        }
    }
}
