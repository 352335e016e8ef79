/*
 * Checks what CleanerService does when its task is removed: it saves the session's current media
 * to the database, stops the app's analytics, clears the current media, and stops itself exactly
 * 3000 ms later on the main looper. The app is given a LocationModel and a current media before
 * the service is set up, and setting up the service starts analytics. The looper is idled in two
 * steps to pin the stop to the 3000 ms mark.
 */
package tv.floatleft.flicore.services

import app.content.model.MediaItem
import app.core.App
import app.core.location.LocationModel
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import tv.floatleft.flicore.session.SessionManager
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CleanerServiceTest {
    @Test
    fun taskRemovalSavesTheMediaStopsAnalyticsAndStopsTheService3sLater() {
        val app = RuntimeEnvironment.getApplication() as App
        val media = MediaItem(id = "m1", title = "Intro")
        app.locationModel = LocationModel(app)
        SessionManager.getInstance().currentMedia = media
        val service = Robolectric.setupService(CleanerService::class.java)
        assertTrue(app.analytics!!.started)

        service.onTaskRemoved(null)

        assertNotNull(media.loadFromDatabase(app))
        assertFalse(app.analytics!!.started)
        assertNull(SessionManager.getInstance().currentMedia)
        // The main looper only runs tasks that fall due within the idled time. 2999 ms leaves the
        // service running; one more millisecond reaches 3000 and it stops itself.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS)
        assertFalse(shadowOf(service).isStoppedBySelf)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
