/*
 * Reports playback impressions and media events as GET requests, one per configured tracker id.
 * trackEvent and trackMediaEvent first store the given media item in playback, which the event
 * extension helpers read for ids, title, duration and feed. They then add hit-type keys, plus the
 * user id when signed in, and call dispatch. dispatch builds fresh device, app and locale keys for
 * each tracker id, lays the event keys over them, and appends the encoded query to a source path
 * chosen by event type. Because playback is shared, the helpers reflect whichever item the last
 * track call set.
 */
package q.a.d.i.analytics

import android.os.Build
import app.sdk.core.config.jwSection
import tv.floatleft.flicore.config.AppHolder
import app.content.model.MediaItem
import app.support.util.IdSanitizer
import app.sdk.core.support.util.QueryEncoder
import q.a.d.i.events.BaseEvent
import q.a.d.i.events.MediaEvent
import q.a.d.i.events.PlaybackEvent
import app.sdk.core.tracking.model.AnalyticsParams
import tv.floatleft.flicore.session.status.AuthStatus
import app.sdk.core.tracking.model.ReportSources
import tv.floatleft.flicore.session.SessionManager
import app.sdk.core.user.UserStore
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import java.util.HashMap
import java.util.Locale

class JwReporter(trackerIds: List<String>, publisher: String) : TrackingReporter(trackerIds, publisher) {
    /**
     * Sent as both the client version and the library version.
     */
    private val version = "1.0.0"

    /**
     * Own copy of the constructor ids, which dispatch iterates; the base class properties list is
     * not read here.
     */
    private var trackerIds = trackerIds

    /**
     * Media item from the latest trackEvent or trackMediaEvent call, set even when that event is
     * then dropped; null when the caller passed none.
     */
    private var playback: MediaItem? = null

    // USER ID
    private fun getUserIdParam(): String {
        // Empty string unless the session is authenticated.
        return when (SessionManager.getSession().status == AuthStatus.AUTHENTICATED) {
            true -> getUserId()
            false -> ""
        }
    }

    private fun getUserId(): String {
        // Sanitized stored user id, or "" when none is stored or the sanitizer returns null.
        return UserStore.getUserId()?.let { IdSanitizer.sanitize(it) }?:""
    }

    private fun getEventSource (event: BaseEvent): String {
        // Chooses the path the query is appended to; any other BaseEvent gets "", leaving only the
        // encoded parameters.
        return when (event) {
            is PlaybackEvent -> ReportSources.source.playbackSource()
            is MediaEvent -> ReportSources.source.mediaSource()
            else -> ""
        }
    }

    // PLAYBACK
    fun PlaybackEvent.duration(): String {
        // toString on a null duration gives the text "null", so with no item or no stream duration
        // the value sent is "null".
        val duration = playback?.videoInfo?.streamDuration
        return duration.toString()
    }

    // MEDIA
    fun MediaEvent.duration(): String {
        // As in the playback version, the text "null" is sent when no duration is known.
        val duration = playback?.videoInfo?.streamDuration
        return duration.toString()
    }

    // Stays null when the sanitizer gives no id
    fun PlaybackEvent.embedID(): String? {

        // Keeps at most the first 12 characters of the sanitized raw embed value.
        return IdSanitizer.sanitize(embedRaw)?.take(12)
    }
    fun MediaEvent.embedID(): String? {
        return IdSanitizer.sanitize(embedRaw)?.take(12)
    }

    fun PlaybackEvent.feedID(): String {
        // Category id of the stored item, or "" when the item or its category is missing.
        return playback?.category?.id?:""
    }

    fun MediaEvent.feedID(): String {
        return playback?.category?.id?:""
    }

    fun addAuthParam(parameters: HashMap<String,String>): HashMap<String,String> {
        // Mutates and returns the same map; the auth key carries the sanitized user id, and
        // nothing is added for signed-out sessions.
        if (SessionManager.getSession().status == AuthStatus.AUTHENTICATED) parameters[AnalyticsParams.authStatusKey()] = getUserIdParam()
        return parameters
    }

    fun PlaybackEvent.mediaId(): String {
        return playback?.id?:""
    }

    fun MediaEvent.mediaId(): String {
        return playback?.id?:""
    }

    fun PlaybackEvent.mediaTitle(): String {
        return playback?.title?:""
    }

    fun MediaEvent.mediaTitle(): String {
        return playback?.title?:""
    }
    fun PlaybackEvent.playID(): String {
        // With no stored item, uuid.toString() yields "null", and that text is sanitized; the
        // result is cut to 12 characters.
        return IdSanitizer.sanitize(playback?.uuid.toString()).take(12)
    }

    fun MediaEvent.playID(): String {
        return IdSanitizer.sanitize(playback?.uuid.toString()).take(12)
    }

    private fun buildQuery(event: BaseEvent, params: HashMap<String,String>): String {
        val path: String = getEventSource(event)
        val encoded: String = QueryEncoder.encode(params)
        // Path and encoded query are joined with no separator, so any separator must already be
        // part of one of them.
        return path + encoded
    }

    private fun dispatch(event: BaseEvent, params: HashMap<String, String>) {
        if (trackerIds.isEmpty()) return
        // Each tracker id gets a fresh base map with its own id and timestamp; putAll lays the
        // event keys on top, so an event key equal to a base key wins.
        trackerIds.forEach { id ->
            buildParams(event, id).also{ jwParams ->
                jwParams.putAll(params)
                sendRequest(buildQuery(event, jwParams))
            }
        }
    }

    private fun getPlatformId(): String {
        val deviceName = AppHolder.getInstance().appInfo.deviceName
        // Exact, case-sensitive match on the device name; any other name, including an empty one,
        // gives "1".
        return when(deviceName) {
            "Fire TV" -> {
                "6"
            }
            else -> {
                "1"
            }
        }
    }

    private fun sendRequest(url: String) {
        // The request runs asynchronously; the response and any error are ignored.
        Fuel.get(url).responseString { _, response, result: Result<String, FuelError> ->
        }
    }

    private fun buildParams(event: BaseEvent, id: String): HashMap<String, String> {
        // Default locale lowercased, e.g. en_US becomes "en_us".
        val locale = Locale.getDefault().toString().toLowerCase()
        // Empty when no current config is loaded.
        val embedId = jwSection().configStore.getCurrentConfig()?.embedId ?: ""

        // Built on each call, so every tracker id's request gets its own timestamp.
        return hashMapOf(
                AnalyticsParams.protocolVersionKey() to "1",
                AnalyticsParams.clientVersionKey() to version,
                AnalyticsParams.schemaVersionKey() to "1",
                AnalyticsParams.deviceModelKey() to AppHolder.getInstance().appInfo.deviceModel,
                AnalyticsParams.osVersionKey() to Build.VERSION.RELEASE,
                AnalyticsParams.deviceNameKey() to AppHolder.getInstance().appInfo.deviceName,
                AnalyticsParams.sdkVersionKey() to Build.VERSION.SDK_INT.toString(),
                AnalyticsParams.localeKey() to locale,
                AnalyticsParams.trackerIdKey() to id,
                AnalyticsParams.configKey() to embedId,
                AnalyticsParams.appIdKey() to AppHolder.getInstance().appInfo.appVersion,
                AnalyticsParams.clientIdKey() to AppHolder.getInstance().appInfo.clientId,
                AnalyticsParams.libVersionKey() to version,
                AnalyticsParams.platformIdKey() to getPlatformId(),
                AnalyticsParams.timestampKey() to System.currentTimeMillis().toString())
    }


    // The embed id may be null and is put into the map as it is
    @Suppress("UNCHECKED_CAST")
    fun PlaybackEvent.sharedParameters(): HashMap<String,String> {
        // The unchecked cast is needed because embedID makes the map's value type nullable; owner
        // carries the app session id.
        return hashMapOf(
                AnalyticsParams.mediaIdKey() to mediaId(),
                AnalyticsParams.mediaTitleKey() to mediaTitle(),
                AnalyticsParams.embedIdKey() to embedID(),
                AnalyticsParams.playIdKey() to playID(),
                AnalyticsParams.ownerKey() to AppHolder.getInstance().appInfo.sessionId
        ) as HashMap<String, String>
    }

    @Suppress("UNCHECKED_CAST")
    fun MediaEvent.sharedParameters(): HashMap<String,String> {
        // Same keys as the playback version, without the owner session id.
        return hashMapOf(
                AnalyticsParams.mediaIdKey() to mediaId(),
                AnalyticsParams.mediaTitleKey() to mediaTitle(),
                AnalyticsParams.embedIdKey() to embedID(),
                AnalyticsParams.playIdKey() to playID()
        ) as HashMap<String, String>
    }

    fun trackEvent(event: PlaybackEvent, mediaItem: MediaItem?) {
        playback = mediaItem
        // Only impressions are sent; any other playback type is dropped after playback has already
        // been replaced.
        val eventType = event.playbackEventType
        val params = event.sharedParameters()
        when (eventType) {
            PlaybackEvent.PlaybackEventType.Impression -> {
                params[AnalyticsParams.hitTypeKey()] = "i"
                params[AnalyticsParams.playbackDurationKey()] = event.duration()
                params[AnalyticsParams.feedIdKey()] = event.feedID()
                addAuthParam(params)
                dispatch(event, params)
            }
            else -> {}
        }
    }

    fun trackMediaEvent(event: MediaEvent, mediaItem: MediaItem?) {
        playback = mediaItem
        val eventType = event.mediaEventType
        val params = event.sharedParameters()
        // Each handled type sets its hit-type letter; session and progress hits also carry
        // duration or progress figures and the feed id.
        when (eventType) {

            MediaEvent.MediaEventType.Event -> {
                params[AnalyticsParams.hitTypeKey()] = "e"
            }

            MediaEvent.MediaEventType.Session -> {
                params[AnalyticsParams.hitTypeKey()] = "s"
                params[AnalyticsParams.mediaDurationKey()] = event.duration()
                params[AnalyticsParams.feedIdKey()] = event.feedID()
            }

            is MediaEvent.MediaEventType.MediaProgressType -> {
                params[AnalyticsParams.hitTypeKey()] = "t"
                // The is-branch smart-casts eventType, so these figures come from the progress
                // type itself, not from the stored item.
                params[AnalyticsParams.progressKey()] = eventType.currentTime.toString()
                params[AnalyticsParams.positionKey()] = eventType.duration.toString()
                params[AnalyticsParams.feedIdKey()] = event.feedID()
                params[AnalyticsParams.totalKey()] = eventType.total.toString()
            }

            else -> return
        }
        // Reached only by the three handled types; any other type returned above without sending.
        addAuthParam(params)
        dispatch(event, params)
    }

    companion object {
        const val TAG = "JWAnalyticsReporter"
    }
}
