/*
 * Robolectric tests of MediaItem's cue point lookups, its config-driven strict matching and its
 * database round trip. Positions are in milliseconds and cue times in whole seconds;
 * findCuePointBetween picks up a changed strict flag on its next call. The database tests store
 * items with saveToDatabase plus one content row written directly, then read them back.
 */
package app.content.model

import android.content.ContentValues
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import app.content.db.provider.DatabaseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.floatleft.flicore.config.ConfigManager

/** MediaItem's own rules need no App: a plain Application hosts them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MediaItemTest {
    /**
     * One application context serves both the config and the database.
     */
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Every item has the same id and title; only its cue points differ.
     */
    private fun item(vararg cues: CuePoint) = MediaItem(id = "m1", title = "Vespers", cuePoints = cues.toList())

    private fun strictCuePointMatch(strict: Boolean) =
        ConfigManager.getInstance(context).update(mapOf("video" to mapOf("strictCuePointMatch" to strict)))

    @Test
    fun cuePointAtMatchesTheSameWholeSecondAndSkipsPlayedCues() {
        val played = CuePoint(time = 12, isSkipped = true)
        val next = CuePoint(time = 12)
        val item = item(played, next, CuePoint(time = 30))
        // 12_999 ms is still second 12, so it matches; the skipped cue at 12 is passed over for
        // the unplayed one.
        assertSame(next, item.findCuePointAt(12_999))
        assertNull(item.findCuePointAt(13_000))
        assertNull(item.findCuePointAt(11_999))
    }

    @Test
    fun cuePointBetweenLooksForwardAndBackward() {
        val c10 = CuePoint(time = 10); val c12 = CuePoint(time = 12); val c15 = CuePoint(time = 15)
        val c8 = CuePoint(time = 8); val c20 = CuePoint(time = 20)
        val item = item(c8, c10, c12, c15, c20)
        // Forward 10 < t <= 15: the last in list order wins; the start second is left out.
        assertSame(c15, item.findCuePointBetween(10_500, 15_200))
        assertSame(c12, item.findCuePointBetween(10_500, 14_900))
        // Only second 10 lies in the window, and the start second is left out.
        assertNull(item.findCuePointBetween(10_000, 10_900))
        // Backward 8 <= t < 20: the first in list order wins.
        assertSame(c8, item.findCuePointBetween(20_000, 8_000))
        // 8 is outside 9 <= t < 20, so c10 is the first in list order.
        assertSame(c10, item.findCuePointBetween(20_000, 9_000))
        // An empty window finds nothing.
        assertNull(item.findCuePointBetween(12_000, 12_000))
    }

    @Test
    fun strictMatchingFromConfigCatchesAPositionInsideACuesSpan() {
        val spanning = CuePoint(time = 5, endTime = 18)
        val item = item(spanning)
        strictCuePointMatch(false)
        // Without strict matching, 5 s lies outside 10 < t <= 15, so the span does not count.
        assertNull(item.findCuePointBetween(10_000, 15_000))
        strictCuePointMatch(true)
        assertSame(spanning, item.findCuePointBetween(10_000, 15_000))
        // An end of 19 s lies past endTime 18, so even strict matching finds nothing.
        assertNull(item.findCuePointBetween(10_000, 19_000))
    }

    @Test
    fun storedItemsLoadBackAndGroupIntoTheirCategories() {
        // A stored category row for key prayer, which lauds's category points at by contentId; its
        // timestamp comes back on the group.
        DatabaseProvider.getDatabase(context).writableDatabase.insert("content", null, ContentValues().apply {
            put("timestamp", 1733097600000L); put("key", "prayer"); put("name", "Prayer"); put("title", "PRAYER")
        })
        val lauds = MediaItem(
            id = "mp-1", title = "Lauds", date = java.util.Date(1733097600000L), cast = listOf("Choir", "Cantor"),
            advisory = Advisory(likes = 3, views = 40), videoInfo = PlaybackTime(url = "http://127.0.0.1/video/mp-1.mp4", streamDuration = 900),
            category = Category(name = "Prayer", contentId = "prayer"), cuePoints = listOf(CuePoint(time = 60))
        )
        val loose = MediaItem(id = "x-9", title = "Notice")
        // A catalogue category (no stored row yet) is stored with its item.
        val compline = MediaItem(id = "mp-2", title = "Compline", category = Category(name = "night_prayer", title = "NIGHT PRAYER"))
        listOf(lauds, loose, compline).forEach { it.saveToDatabase(context) }

        val stored = lauds.loadFromDatabase(context)!!
        val loaded = MediaItem().fromEntity(stored)
        assertEquals(listOf("mp-1", "Lauds", "Choir|Cantor", "http://127.0.0.1/video/mp-1.mp4", "900", "3", "40"),
            listOf(loaded.id, loaded.title, loaded.cast.joinToString("|"), loaded.videoInfo.url,
                loaded.videoInfo.streamDuration.toString(), loaded.advisory?.likes.toString(), loaded.advisory?.views.toString()))
        assertEquals(lauds.date, loaded.date)
        // Cue points are not stored, so lauds's one cue point does not come back.
        assertEquals(emptyList<CuePoint>(), loaded.cuePoints)
        // The same id with another title finds no row.
        assertNull(MediaItem(id = "mp-1", title = "Vespers").loadFromDatabase(context))

        val groups = MediaItem().groupIntoCategories(context, listOf(loose, lauds, compline).map { it.loadFromDatabase(context)!! })
        // Groups come out in this order whatever the input order; an item with no category lands
        // in Others.
        assertEquals(listOf("Prayer" to listOf("mp-1"), "night_prayer" to listOf("mp-2"), "Others" to listOf("x-9")),
            groups.map { group -> group.name to group.items.map { it.id } })
        assertEquals("1733097600000", groups[0].timestamp)
    }

    @Test
    fun anItemWithNoCastLoadsBackWithNoCast() {
        val notice = MediaItem(id = "x-1", title = "Notice")
        notice.saveToDatabase(context)
        // No cast loads as an empty list, not as a list holding one empty name.
        assertEquals(emptyList<String>(), MediaItem().fromEntity(notice.loadFromDatabase(context)!!).cast)
    }
}
