/*
 * Stand-in for androidx core's NotificationCompat: its Builder and BigPictureStyle over the
 * platform Notification.Builder.
 */
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build

class NotificationCompat {
    open class Style {
        /**
         * The base Style gives no platform style, so setStyle with any Style but BigPictureStyle
         * leaves the notification unstyled; NotificationCompat's Style is abstract, and each of
         * its styles applies itself.
         */
        internal open fun platform(): Notification.Style? = null
    }

    class BigPictureStyle : Style() {
        private val style = Notification.BigPictureStyle()

        fun bigPicture(picture: Bitmap?) = apply { style.bigPicture(picture) }
        fun bigLargeIcon(icon: Bitmap?) = apply { style.bigLargeIcon(icon) }
        override fun platform(): Notification.Style = style
    }

    @Suppress("DEPRECATION")
    class Builder(context: Context, channelId: String) {
        private val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(context, channelId)
                              else Notification.Builder(context)

        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setSound(sound: Uri?) = apply { builder.setSound(sound) }
        fun setVibrate(pattern: LongArray?) = apply { builder.setVibrate(pattern) }
        fun setLights(argb: Int, onMs: Int, offMs: Int) = apply { builder.setLights(argb, onMs, offMs) }
        fun setContentTitle(title: CharSequence?) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence?) = apply { builder.setContentText(text) }
        fun setLargeIcon(icon: Bitmap?) = apply { builder.setLargeIcon(icon) }
        fun setStyle(style: Style?) = apply { builder.setStyle(style?.platform()) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun build(): Notification = builder.build()
    }
}
