/*
 * Runs VideoPresenter against a local ContentServer with ad routes installed, a signed-in viewer
 * and a real MobileActivity host. play sets the config first, then builds the host, then a
 * separate Navigator rooted at HomeScreen, and pushes the presenter onto it. until advances the
 * main looper in 100 ms steps while playback and requests proceed. Assertions read the server's
 * received requests, the private player field, view state and cast state. Cast tests always end
 * their session in finally.
 */
package video.playback

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.content.model.Category
import app.content.model.CuePoint
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.core.App
import app.ui.base.BaseActivity
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.wealthfront.magellan.Navigator
import media.app.core.ads.playback.AdEventListener
import media.app.core.player.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.AdServer
import servers.ContentServer
import servers.StandInResponse
import signin.SignInService
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.ui.MobileActivity
import tv.floatleft.flicore.ui.home.HomeScreen
import java.time.Duration

/** The player screen: authorised playback from a position, ads at cue points, back, errors, captions; remote playback. */
@RunWith(RobolectricTestRunner::class)
class VideoPresenterTest {
    /**
     * A new server for each test instance. AdServer installs onto it, so ad requests show up in
     * the same received list as content requests.
     */
    private val server = ContentServer().start().also { AdServer.install(it) }
    private val app = RuntimeEnvironment.getApplication() as App

    @After
    fun tearDown() = server.stop()

    private lateinit var host: MobileActivity
    private lateinit var navigator: Navigator

    /**
     * The config is written before the host is built, because the activity reads it on creation.
     * The navigator rooted at HomeScreen and attached to the host is where back and
     * end-of-playback return.
     */
    private fun play(content: MediaItem, position: Long, ads: Boolean, cast: Boolean = false): VideoPresenter {
        ConfigManager.getInstance(app).update(mapOf("serverUrl" to server.baseUrl, "ads" to mapOf("enabled" to ads),
            "chromecast" to mapOf("enabled" to cast)))
        host = Robolectric.buildActivity(MobileActivity::class.java).setup().get()
        navigator = Navigator.withRoot(HomeScreen()).build().also { it.onCreate(host, null) }
        return VideoPresenter(content, position).also { navigator.goTo(it) }
    }

    private fun signIn() {
        // reset clears accounts left from earlier tests, so createAccount starts from empty. The
        // authenticate callback is ignored.
        SignInService.reset()
        SignInService.createAccount("viewer", "secret")
        app.authenticationManager!!.authenticate("viewer", "secret") { _, _ -> }
    }

    /**
     * requiresSubscription makes playback go through the authorize request.
     */
    private fun item(cuePoints: List<CuePoint> = emptyList()) = MediaItem(id = "mp-1", title = "Morning Prayer: Monday",
        category = Category(id = "c", name = "Prayer", title = "Prayer"), cuePoints = cuePoints,
        videoInfo = PlaybackTime(requiresSubscription = true))

    /**
     * 300 rounds of 100 ms of virtual time, with a 10 ms real sleep each: up to 30 s of looper
     * time and about 3 s of sleeping.
     */
    private fun until(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not reached")
    }

    /**
     * Reads the private player field by reflection. This throws if the field is renamed.
     */
    private fun VideoPresenter.player(): Player? =
        VideoPresenter::class.java.getDeclaredField("player").apply { isAccessible = true }.get(this) as Player?

    @Test
    fun playingAnItemAuthorisesItAndStartsAtThePosition() {
        signIn()
        val content = item()
        val presenter = play(content, 3000L, ads = false)

        until { presenter.player()?.isPlaying() == true }
        // The position is rounded down to whole seconds, so 3000 to 3999 ms all pass. For example,
        // 3450 / 1000 * 1000 = 3000.
        assertEquals(3000L, presenter.player()!!.getPosition() / 1000 * 1000)
        assertTrue(content.videoInfo.token.isNotEmpty())
        // Leaving out .mp4 stream fetches, the item's metadata request comes first and the
        // authorize request second, each exactly once.
        assertEquals(listOf("/video/mp-1", "/video/mp-1/authorize"), server.received.map { it.path }.filter { it.startsWith("/video/mp-1") && !it.endsWith(".mp4") })
    }

    @Test
    fun aCuePointPlaysItsPodOnceAndContentResumesAfterIt() {
        signIn()
        // A midroll between 2 s and 3 s.
        val cue = CuePoint(time = 2, endTime = 3)
        val presenter = play(item(listOf(cue)), 0L, ads = true)

        until { presenter.isPlayingAd() }
        until { !presenter.isPlayingAd() && presenter.player()?.isPlaying() == true }
        // Once played, the cue is marked skipped. A seek back before it and play past 4 s bring no
        // second midroll request.
        assertTrue(cue.isSkipped)
        assertEquals(1, cue.playedCount)
        assertTrue(server.received.any { it.path == "/vast/midroll" })
        assertTrue(server.received.any { it.path == "/track/complete" })
        presenter.player()!!.seekTo(1)
        until { presenter.player()!!.getPosition() > 4000 }
        assertEquals(1, server.received.count { it.path == "/vast/midroll" })
    }

    @Test
    fun theFirstVideosPrerollPlaysAndALaterMidrollToo() {
        signIn()
        // With no ad player, as on a fresh start, the default CuePoint counts as this first
        // video's preroll.
        AdEventListener.adPlayer = null // as the app starts
        val preroll = CuePoint(); val midroll = CuePoint(time = 2, endTime = 3)
        play(item(listOf(preroll, midroll)), 0L, ads = true)
        until { midroll.playedCount == 1 }
        assertEquals(1, preroll.playedCount)
    }

    @Test
    fun anEmptyAdAnswerLetsTheNextCuePointPlay() {
        signIn()
        // An empty VAST reply gives the preroll no ad. The midroll must still play after it.
        server.route("/vast/preroll") { StandInResponse(200, "<VAST version=\"3.0\"/>") }
        val midroll = CuePoint(time = 2, endTime = 3)
        play(item(listOf(CuePoint(), midroll)), 0L, ads = true)
        until { midroll.playedCount == 1 }
    }

    @Test
    fun backDuringAnAdStopsItAndClosesThePlayer() {
        signIn()
        val presenter = play(item(listOf(CuePoint(time = 2, endTime = 3))), 0L, ads = true)
        until { presenter.isPlayingAd() }
        val player = presenter.player()!!
        // true means back was consumed. It stops the ad and the player and leaves HomeScreen on
        // top.
        assertTrue(presenter.handleBack())
        assertFalse(presenter.isPlayingAd())
        assertFalse(player.isPlaying())
        assertTrue(navigator.currentScreen() is HomeScreen)
    }

    @Test
    fun captionsFollowTheSettingAndAFailedStreamShowsAnErrorThatRetryPlays() {
        signIn()
        var failures = 1
        // Post-decrement: the first stream request sees 1 > 0 and gets 503, then failures is 0, so
        // retry gets 200.
        server.route("/video/mp-1_1800k.mp4") { if (failures-- > 0) StandInResponse(503, "") else StandInResponse(200, "m") }
        val presenter = play(item(), 0L, ads = false)
        val view = presenter.view
        until { view.findViewById<View>(R.id.video_error).visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.video_playback_error), view.findViewById<TextView>(R.id.video_error_text).text)
        view.findViewById<Button>(R.id.video_retry).performClick()
        until { presenter.player()?.isPlaying() == true }

        // Captions start off. Pressing the button turns them on, and the next presenter starts
        // with them on, so the setting outlives the presenter.
        assertFalse(presenter.player()!!.closedCaptionsEnabled)
        view.findViewById<Button>(R.id.video_captions).performClick()
        assertTrue(presenter.player()!!.closedCaptionsEnabled)
        val again = play(item(), 0L, ads = false)
        until { again.player()?.isPlaying() == true }
        assertTrue(again.player()!!.closedCaptionsEnabled)
        assertEquals(app.getString(R.string.video_captions_on), again.view.findViewById<Button>(R.id.video_captions).text)
    }

    @Test
    fun aCastSessionLoadsTheItemRemotelyAtThePositionAndItsEndReturnsPlaybackToTheDevice() {
        signIn()
        val sessions = CastContext.getSharedInstance(app).sessionManager
        val positions = mutableListOf<Long>()
        // Starts a cast session before play, so the presenter finds a remote client. Progress is
        // reported every 1000 ms.
        val remote = sessions.startSession().remoteMediaClient
        remote.addProgressListener(object : RemoteMediaClient.ProgressListener {
            override fun onProgressUpdated(progressMs: Long, durationMs: Long) { positions += progressMs }
        }, 1000L)
        try {
            play(item(), 3000L, ads = false, cast = true)
            until { remote.mediaInfo != null }
            assertEquals("${server.baseUrl}/video/mp-1_1800k.mp4", remote.mediaInfo!!.contentId)
            // The remote item is loaded at the 3000 ms start position.
            assertEquals(3000L, positions.last())
            assertEquals(BaseActivity.PlaybackLocation.REMOTE, host.playbackLocation)
        } finally {
            sessions.endSession()
        }
        // Ending the session sets the host's playback location back to LOCAL.
        assertEquals(BaseActivity.PlaybackLocation.LOCAL, host.playbackLocation)
    }

    @Test
    fun autoplayStartsTheNextEpisodeFromItsStart() {
        signIn()
        ConfigManager.getInstance(app).update(mapOf("video" to mapOf("autoPlayContent" to true)))
        val content = item()
        // The next item in the category follows mp-1.
        content.category.items = listOf(content, MediaItem(id = "mp-3", title = "Morning Prayer: Tuesday", category = content.category))
        val presenter = play(content, 897_000L, ads = false)

        // Starting near 897 s, playback switches to mp-3. Its position under 5000 ms shows that it
        // starts from the beginning and does not carry over the old position.
        until { presenter.player()?.content?.id == "mp-3" && presenter.player()!!.isPlaying() }
        assertTrue(presenter.player()!!.getPosition() < 5000)
    }

    @Test
    fun aPlayingCastStatusKeepsThePlayerAndTheItemsEndReturnsToTheMainActivity() {
        signIn()
        val sessions = CastContext.getSharedInstance(app).sessionManager
        val remote = sessions.startSession().remoteMediaClient
        try {
            val presenter = play(item(), 0L, ads = false, cast = true)
            until { remote.mediaInfo != null }
            assertSame(presenter, navigator.currentScreen())
            // While the remote item plays, the presenter stays current and no activity has been
            // started.
            assertNull(shadowOf(host).nextStartedActivity)

            // When the remote item ends, MobileActivity is started and the navigator pops back to
            // HomeScreen.
            remote.finish()
            assertEquals(MobileActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
            assertTrue(navigator.currentScreen() is HomeScreen)
        } finally {
            sessions.endSession()
        }
    }

    @Test
    fun aResumedCastSessionLoadsTheItemAgainAndItsEndIsHandledOnce() {
        signIn()
        val sessions = CastContext.getSharedInstance(app).sessionManager
        val session = sessions.startSession()
        try {
            play(item(), 0L, ads = false, cast = true)
            until { session.remoteMediaClient.mediaInfo != null }
            // Calls the host's session listener as if the session resumed, which loads the item
            // again.
            host.sessionManagerListener!!.onSessionResumed(session, false)

            session.remoteMediaClient.finish()
            assertEquals(MobileActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
            // nextStartedActivity consumes each recorded start, so null here shows the end started
            // the activity only once.
            assertNull(shadowOf(host).nextStartedActivity)
        } finally {
            sessions.endSession()
        }
    }
}
