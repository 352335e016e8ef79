/*
 * Binds MovieContentView to a MediaItem with a recording SpringboardButtonsView as presenter. The
 * tests check the details text, lock visibility and play label, and which presenter callbacks
 * bindContent makes and in what order. The download button state comes from the item's stored
 * download progress in the app database. setUp turns social features off and enables downloads
 * with an individual progress bar and an icon button.
 */
package tv.floatleft.flicore.ui.springboard.movie.view

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.content.db.provider.DatabaseProvider
import movie.springboard.morecontent.SpringboardButtonsView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.ConfigManager

@RunWith(RobolectricTestRunner::class)
class MovieContentViewTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Filled by the presenter callbacks of this instance. Tests clear it between binds whose calls
     * they check.
     */
    private val calls = mutableListOf<String>()

    /**
     * Each callback appends its tag. The download toggle also records its downloadNotRequested
     * flag.
     */
    private val buttons = object : SpringboardButtonsView {
        override fun onTrailerClicked() { calls += "trailer" }
        override fun listenDownloadMedia(selectedMediaItem: MediaItem, viewItem: View) { calls += "listen" }
        override fun cancelDownload(selectedMediaItem: MediaItem, viewItem: View) { calls += "cancel" }
        override fun toggleActionAddRemoveButton(selectedMediaItem: MediaItem, viewItem: View) { calls += "action" }
        override fun toggleFavoriteButton(selectedMediaItem: MediaItem, viewItem: View) { calls += "favorite" }
        override fun toggleMediaDownloadButton(selectedMediaItem: MediaItem, viewItem: View, downloadNotRequested: Boolean) {
            calls += "download:$downloadNotRequested"
        }
    }

    /**
     * The default url ends in .mp4. Passing another url lets a test change the media type.
     */
    private fun item(url: String = "http://127.0.0.1/v/mp-1.mp4") = MediaItem(
        id = "mp-1", title = "Morning Prayer", description = "Lauds for Monday.", rating = "G", duration = 900,
        videoInfo = PlaybackTime(url = url, captionsUrl = "http://127.0.0.1/v/mp-1.vtt"),
        category = Category(id = "c1", title = "Prayer")
    )

    /**
     * presenter is set before bindContent, because binding calls presenter callbacks at once, as
     * the recorded calls show.
     */
    private fun bind(content: MediaItem) = MovieContentView(context).apply {
        presenter = buttons
        bindContent(content)
    }

    private fun MovieContentView.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Before
    fun setUp() {
        ConfigManager.getInstance(context).update(mapOf(
            "socialFeatures" to false,
            "downloads" to mapOf("enabled" to true, "individualProgressBar" to true, "buttonType" to "icon")
        ))
    }

    @Test
    fun showsTheItemsDetails() {
        // A locked item shows the lock.
        val view = bind(item().apply { isLocked = true })
        assertEquals("Morning Prayer", view.text(R.id.title_txt))
        assertEquals("Lauds for Monday.", view.text(R.id.description_txt))
        // duration 900 turns into 900 / 60 = 15 minutes, joined to the rating with a bar.
        assertEquals("G | 15 min", view.text(R.id.details_txt))
        assertEquals("Prayer", view.text(R.id.category))
        assertEquals(View.VISIBLE, view.findViewById<RelativeLayout>(R.id.lock).visibility)
        assertEquals(context.getString(R.string.play), view.text(R.id.button_play_text))
        // With nothing stored for the item, binding asks for the download toggle with true, then
        // favourite, then the action button.
        assertEquals(listOf("download:true", "favorite", "action"), calls)

        // An .m4a url switches the play label to audio. An unlocked item hides the lock as
        // INVISIBLE, so the lock still takes up its space.
        val audio = bind(item(url = "http://127.0.0.1/a/mp-2.m4a"))
        assertEquals(context.getString(R.string.play_audio), audio.text(R.id.button_play_text))
        assertEquals(View.INVISIBLE, audio.findViewById<RelativeLayout>(R.id.lock).visibility)
    }

    @Test
    fun downloadButtonFollowsTheStoredDownload() {
        val content = item()
        content.saveToDatabase(context)
        // Progress 42 marks a download in progress for the item's cache key.
        DatabaseProvider.getDatabase(context).mediaItemDao().updateProgress(content.cacheKey, 42)

        val running = bind(content)
        // While downloading, the button says downloading, shows the progress bar, and binding
        // calls listen instead of the download toggle.
        assertEquals(context.getString(R.string.download_media_button_downloading), running.text(R.id.download_media_button_text))
        assertEquals(View.VISIBLE, running.findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility)
        assertEquals(listOf("listen", "favorite", "action"), calls)
        calls.clear()
        // Clicking during a download cancels it.
        running.findViewById<RelativeLayout>(R.id.download_media_button).performClick()
        assertEquals(listOf("cancel"), calls)

        calls.clear()
        // At 100 the download is complete. The button offers delete, and the toggle is called with
        // false.
        DatabaseProvider.getDatabase(context).mediaItemDao().updateProgress(content.cacheKey, 100)
        val finished = bind(content)
        assertEquals(context.getString(R.string.download_media_button_delete), finished.text(R.id.download_media_button_text))
        assertEquals(listOf("download:false", "favorite", "action"), calls)
    }
}
