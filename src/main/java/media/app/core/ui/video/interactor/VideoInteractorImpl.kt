/*
 * Answers the player screen's video requests with OkHttp calls to the configured video endpoint.
 * The calls run on the io scheduler, and the callback runs on the main thread. Positions and the
 * captions flag are kept in one private preferences file. loadNextEpisode uses the item given at
 * construction or by setContent, while the other methods take their item as an argument.
 */
package media.app.core.ui.video.interactor

import android.content.Context
import app.config.Globals
import app.content.model.BaseMediaItem
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import com.google.gson.Gson
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Video info and authorisation from the content service's video endpoint (sent with the session's
 * cookies); positions and the captions setting kept on the device.
 */
class VideoInteractorImpl(
    private val context: Context?,
    private val authManager: Any?,
    private val locationModel: Any?,
    cookieJar: CookieJar?,
    private var content: MediaItem
) : VideoInteractor {

    /**
     * Cookies are sent only when a jar was given.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().apply { cookieJar?.let { cookieJar(it) } }.build()

    override fun setContent(content: MediaItem) {
        this.content = content
    }

    /**
     * loadVideoInfo and refreshVideoInfo send the same request.
     */
    override fun loadVideoInfo(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit) =
        request(content.id, "", callback)

    override fun refreshVideoInfo(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit) =
        request(content.id, "", callback)

    override fun authorizeVideo(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit) =
        request(content.id, "/authorize", callback)

    /**
     * The device query carries the app's package name, or is left empty without a context.
     */
    override fun authorizeVideoOnDevice(content: MediaItem, callback: (Throwable?, PlaybackTime?) -> Unit) =
        request(content.id, "/authorize?device=" + (context?.packageName ?: ""), callback)

    /** The item after the current one in its category; an error when it is the last. */
    override fun loadNextEpisode(callback: (Throwable?, BaseMediaItem?) -> Unit) {
        val items = content.category.items
        // indexOfFirst gives -1 for an item that is not in the list, which would pick the first
        // item, so takeIf rejects that case. For a, b, c, the current b gives c, while c or an
        // unlisted item gives the error.
        val next = items.getOrNull(items.indexOfFirst { it.id == content.id } + 1)
            ?.takeIf { items.any { it.id == content.id } }
        if (next != null) callback(null, next) else callback(NoSuchElementException("no next item"), null)
    }

    override fun saveProgress(content: MediaItem, position: Long) {
        context?.let { savePosition(it, content, position) }
    }

    override fun loadCaptionsState(callback: (Throwable?, Boolean?) -> Unit) {
        // Defaults to off; without a context, the callback gets null for both arguments.
        callback(null, context?.let { prefs(it).getBoolean(CAPTIONS_KEY, false) })
    }

    override fun saveCaptionsState(enabled: Boolean, callback: (Throwable?, Boolean?) -> Unit) {
        context?.let { prefs(it).edit().putBoolean(CAPTIONS_KEY, enabled).apply() }
        // Reports the requested value even when there was no context to store it.
        callback(null, enabled)
    }

    private fun request(id: String, suffix: String, callback: (Throwable?, PlaybackTime?) -> Unit): Subscription {
        // The endpoint is read once per call, before the request runs. The URL joins base, path,
        // id and suffix, so base B, path /v/, id 42 and suffix /authorize give B/v/42/authorize.
        val endpoint = Globals.globalConfig.api.endpoints["video"]
        return Observable.fromCallable {
            val url = (endpoint?.baseUrl ?: "") + (endpoint?.path ?: "") + id + suffix
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("Video request failed: HTTP ${response.code()}")
                // An empty body parses to null, so the callback then gets neither an error nor
                // info.
                Gson().fromJson(response.body()?.string(), PlaybackTime::class.java)
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback(null, it) }, { callback(it, null) })
    }

    companion object {
        private const val CAPTIONS_KEY = "captions_enabled"

        private fun prefs(context: Context) =
            context.getSharedPreferences("playback_positions", Context.MODE_PRIVATE)

        /** Where playback of the item stopped, or null when none is stored. */
        fun savedPosition(context: Context, item: MediaItem): Long? =
            prefs(context).getLong(item.id, 0L).takeIf { it > 0L }

        fun savePosition(context: Context, item: MediaItem, position: Long) {
            prefs(context).edit().putLong(item.id, position).apply()
        }
    }
}
