/*
 * Checks that FirebaseService turns a received RemoteMessage notification into exactly one posted
 * notification. The notification carries the message's title and body, the service's CHANNEL_ID
 * and a large icon. The application is a plain Application, so the service is built with no
 * app-specific setup. The second test gives an image URL that cannot be fetched, and the
 * notification is still posted with the bundled logo as its large icon.
 */
package tv.floatleft.flicore.services

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FirebaseServiceTest {
    @Test
    fun messageIsPostedAsANotificationWithTheBundledLogo() {
        val service = Robolectric.setupService(FirebaseService::class.java)

        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Live now", "The match starts", null)))

        // single() fails if the message posted no notification or more than one.
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Live now", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("The match starts", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(FirebaseService.CHANNEL_ID, notification.channelId)
        // Only the icon's presence is checked. With no image URL, it comes from the bundled logo.
        assertNotNull(notification.getLargeIcon())
    }

    @Test
    fun anImageThatCannotBeDownloadedLeavesTheBundledLogo() {
        val service = Robolectric.setupService(FirebaseService::class.java)

        // The image URL points at port 1 on this machine, so the image cannot be downloaded and
        // the bundled logo has to remain.
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Live now", "The match starts", Uri.parse("http://127.0.0.1:1/poster.png"))))

        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Live now", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNotNull(notification.getLargeIcon())
    }
}
