/*
 * Extension functions that answer the player's questions from the item, its PlaybackTime, the App
 * behind an activity and SessionManager, mostly with fixed or config values.
 */
package video.playback

import app.content.model.MediaItem
import com.google.android.gms.cast.AdBreakClipInfo
import com.google.android.gms.cast.AdBreakInfo
import app.content.model.PlaybackTime
import app.content.model.Series
import app.core.App
import app.ui.base.BaseActivity
import media.app.core.config.playlistConfig
import media.app.core.model.content.SubtitleSettings
import media.app.core.tracking.tracker.AdsTracker
import media.app.core.tracking.tracker.AnalyticsTracker
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen
import java.net.URLConnection
import java.util.WeakHashMap

// What the player screen asks of the item, the activity and analytics, where no form is written.

private val playlists = WeakHashMap<MediaItem, Series>()

/** The item's show: its category as a series, the same one for the item each time. */
internal fun MediaItem.series(): Series =
    playlists.getOrPut(this) { Series(id = category.id, title = category.title, category = category) }

/**
 * Read from the playlist config, so every item gets the same answer; isShuffled works the same
 * way.
 */
internal fun MediaItem.isLooping(): Boolean = playlistConfig().bool("loop")

internal fun MediaItem.isShuffled(): Boolean = playlistConfig().bool("shuffle")

/** A new viewing: no session id, and every cue point may play again. */
internal fun MediaItem.resetSession() {
    uuid = null
    // Clears both the skip flag and the play count, so cue points played in the last viewing count
    // as unplayed.
    cuePoints.forEach { it.isSkipped = false; it.playedCount = 0 }
}

/** The feeds carry no caption styling, so the player's defaults stay. */
internal fun PlaybackTime.subtitleSettings(): SubtitleSettings? = null

internal fun PlaybackTime.isAuthRequired(): Boolean = requiresSubscription

/**
 * The query is cut off before guessing from the file name: "v.mp4?t=1" becomes "v.mp4", giving
 * video/mp4; an unknown extension gives null.
 */
internal fun PlaybackTime.mimeType(): String? = URLConnection.guessContentTypeFromName(url.substringBefore('?'))

/** Ads are inserted by the app (cue points), none are stitched into the cast stream. */
internal fun PlaybackTime.adBreakClips(): List<AdBreakClipInfo>? = null

internal fun PlaybackTime.adBreaks(): List<AdBreakInfo>? = null

internal fun BaseActivity.setCurrentContent(content: MediaItem?) {
    (application as? App)?.currentItem = content
}

/**
 * Null when the application is not an App or the stored item is not a MediaItem.
 */
internal fun BaseActivity.currentContent(): MediaItem? = (application as? App)?.currentItem as? MediaItem

/**
 * Each call makes a new tracker; nothing is kept between calls.
 */
internal fun SessionManager.Companion.playbackTracker(): AnalyticsTracker = AnalyticsTracker()

internal fun SessionManager.Companion.adsTracker(): AdsTracker = AdsTracker()

internal fun SeriesSpringboardScreen.notifyEpisodeFinished() {
    // Nothing happens without a view; with no activity the status is set to empty text.
    view?.setStatus(activity?.getString(tv.floatleft.flicore.R.string.video_end_card) ?: "")
}
