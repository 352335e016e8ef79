package video.playback

import android.os.Looper
import app.content.model.Category
import app.content.model.CuePoint
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.core.App
import f.m.a.Navigator
import media.app.core.player.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.AdServer
import servers.ContentServer
import signin.SignInService
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.ui.MobileActivity
import java.time.Duration

/** The player screen (job 20): authorised playback from a position, ads at cue points. */
@RunWith(RobolectricTestRunner::class)
class VideoPresenterTest {
    private val server = ContentServer().start().also { AdServer.install(it) }
    private val app = RuntimeEnvironment.getApplication() as App

    @After
    fun tearDown() = server.stop()

    private fun play(content: MediaItem, position: Long, ads: Boolean): VideoPresenter {
        ConfigManager.getInstance(app).update(mapOf("serverUrl" to server.baseUrl, "ads" to mapOf("enabled" to ads)))
        val host = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        return VideoPresenter(content, position).also { Navigator.withRoot(it).build().onCreate(host, null) }
    }

    private fun item(cuePoints: List<CuePoint> = emptyList()) = MediaItem(id = "mp-1", title = "Morning Prayer: Monday",
        category = Category(id = "c", name = "Prayer", title = "Prayer"), cuePoints = cuePoints,
        videoInfo = PlaybackTime(requiresSubscription = true))

    private fun until(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    private fun VideoPresenter.player(): Player? =
        VideoPresenter::class.java.getDeclaredField("player").apply { isAccessible = true }.get(this) as Player?

    @Test
    fun playingAnItemAuthorisesItAndStartsAtThePosition() {
        SignInService.reset()
        SignInService.createAccount("viewer", "secret")
        app.authenticationManager!!.authenticate("viewer", "secret") { _, _ -> }
        val content = item()
        val presenter = play(content, 3000L, ads = false)

        until { presenter.player()?.isPlaying() == true }
        assertEquals(3000L, presenter.player()!!.getPosition() / 1000 * 1000)
        assertTrue(content.videoInfo.token.isNotEmpty())
        assertEquals(listOf("/video/mp-1", "/video/mp-1/authorize"), server.received.map { it.path }.filter { it.startsWith("/video/mp-1") && !it.endsWith(".mp4") })
    }

    @Test
    fun aCuePointPlaysItsPodOnceAndContentResumesAfterIt() {
        SignInService.reset()
        SignInService.createAccount("viewer", "secret")
        app.authenticationManager!!.authenticate("viewer", "secret") { _, _ -> }
        val cue = CuePoint(time = 2, endTime = 3)
        val presenter = play(item(listOf(cue)), 0L, ads = true)

        until { presenter.isPlayingAd() }
        until { !presenter.isPlayingAd() && presenter.player()?.isPlaying() == true }
        assertTrue(cue.isSkipped)
        assertEquals(1, cue.playedCount)
        assertTrue(server.received.any { it.path == "/vast/midroll" })
        assertTrue(server.received.any { it.path == "/track/complete" })
        val position = presenter.player()!!.getPosition()
        until { presenter.player()!!.getPosition() > position + 2000 }
        assertEquals(1, server.received.count { it.path == "/vast/midroll" })
    }
}
