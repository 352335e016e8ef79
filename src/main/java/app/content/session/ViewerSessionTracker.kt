/*
 * Implements SessionTracker with blocking OkHttp calls wrapped in rx Observables, and hands every
 * ITveRepository member to the repository it was given. Favourite and user-action calls go through
 * mark, which adds the item id as a query; video info goes through call with the id as a path
 * segment. Each request looks its endpoint up in the global config when it runs.
 */
package app.content.session

import android.app.Activity
import tv.floatleft.flicore.data.domain.ITveRepository
import app.config.Globals
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.content.model.SessionTracker
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import rx.Observable

/**
 * The viewer's session with the content service: favourites and user actions (like) set and
 * cleared per item, and an item's video info, over the configuration's favorites, userAction and
 * video endpoints, sent with the app's cookies.
 */
class ViewerSessionTracker(cookieJar: CookieJar?, repository: ITveRepository) : SessionTracker, ITveRepository by repository {
    /**
     * The cookie jar is set only when one is given; otherwise OkHttp's default sends and keeps no
     * cookies.
     */
    private val client: OkHttpClient = OkHttpClient.Builder().apply { cookieJar?.let { cookieJar(it) } }.build()
    private val gson = Gson()
    var activity: Activity? = null
        private set

    /** Requests need no sign-in step of their own; the activity is kept for what asks for it. */
    override fun start(activity: Activity) {
        this.activity = activity
    }

    override fun addFavorite(item: MediaItem): Observable<Boolean> = mark("favorites", item, "POST").map { it.get("favorite").asBoolean }

    override fun removeFavorite(item: MediaItem): Observable<Boolean> = mark("favorites", item, "DELETE").map { it.get("favorite").asBoolean }

    override fun addUserAction(item: MediaItem): Observable<MediaItem> = mark("userAction", item, "POST").map { withAction(item, it) }

    override fun removeUserAction(item: MediaItem): Observable<MediaItem> = mark("userAction", item, "DELETE").map { withAction(item, it) }

    override fun fetchVideoInfo(item: MediaItem): Observable<PlaybackTime> =
        call("video", "/" + item.id, "GET").map { gson.fromJson(it, PlaybackTime::class.java) }

    /**
     * Sets userAction on item.copy() from the response; it is null when the field is missing or
     * JSON null.
     */
    private fun withAction(item: MediaItem, answer: JsonObject): MediaItem =
        item.copy().also { copy -> copy.userAction = answer.get("userAction")?.takeIf { !it.isJsonNull }?.asString }

    private fun mark(endpoint: String, item: MediaItem, method: String): Observable<JsonObject> =
        call(endpoint, "?id=" + item.id, method)

    /**
     * fromCallable defers the request until subscription and runs it on the subscribing thread,
     * blocking there.
     */
    private fun call(endpoint: String, suffix: String, method: String): Observable<JsonObject> = Observable.fromCallable {
        val config = Globals.globalConfig.api.endpoints[endpoint]
        // trimEnd drops a trailing slash so suffixes join cleanly: path "/video/" with suffix
        // "/42" gives "/video/42", and "/favorites" with "?id=42" gives "/favorites?id=42".
        val url = (config?.baseUrl ?: "") + (config?.path ?: "").trimEnd('/') + suffix
        // OkHttp rejects a POST without a body and a GET with one, so every method but GET sends
        // an empty body.
        val body = if (method == "GET") null else RequestBody.create(null, ByteArray(0))
        // use closes the response either way; a non-2xx status errors the Observable with the
        // endpoint name and code.
        client.newCall(Request.Builder().url(url).method(method, body).build()).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("$endpoint failed: HTTP ${response.code()}")
            gson.fromJson(response.body()?.string(), JsonObject::class.java)
        }
    }
}
