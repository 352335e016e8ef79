/*
 * Each public call returns a cold Observable. When subscribed, it looks up the named endpoint in
 * the API config, builds the URL with its query parameters, runs a blocking OkHttp call and parses
 * the body with Gson into the call's type. strings, details and objects differ only in that type,
 * and mediaItems maps objects through toMediaItem. A missing endpoint, a bad URL, an error status
 * or a network failure all reach the subscriber's error callback.
 */
package lib.shared.core.data

import app.content.model.MediaItem
import app.platform.core.config.ConfigProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * JSON feeds of the content server that the catalogue does not cover (the guide, subscriptions,
 * a channel's media, the user's media), each at the config endpoint of its name: baseUrl +
 * basePath, with the endpoint's params and the request's own as the query. Requests run on the
 * io scheduler and answer on the main thread.
 */
object EndpointFeed {

    /**
     * One client and one Gson serve every feed, so OkHttp's connection pool is shared across
     * requests.
     */
    private val client = OkHttpClient()
    private val gson = Gson()

    fun strings(endpoint: String, params: Map<String, String> = emptyMap()): Observable<List<String>> =
        request(endpoint, params) { gson.fromJson(it, object : TypeToken<List<String>>() {}.type) }

    fun details(endpoint: String, params: Map<String, String> = emptyMap()): Observable<Map<String, String>> =
        request(endpoint, params) { gson.fromJson(it, object : TypeToken<Map<String, String>>() {}.type) }

    fun objects(endpoint: String, params: Map<String, String> = emptyMap()): Observable<List<Map<String, Any?>>> =
        request(endpoint, params) { gson.fromJson(it, object : TypeToken<List<Map<String, Any?>>>() {}.type) }

    fun mediaItems(endpoint: String, params: Map<String, String> = emptyMap()): Observable<List<MediaItem>> =
        objects(endpoint, params).map { entries -> entries.map(::toMediaItem) }

    /**
     * A missing key gives an empty string. Values are turned to text with toString, so a number
     * that Gson parsed as a double, such as 5, reads as 5.0.
     */
    fun toMediaItem(entry: Map<String, Any?>): MediaItem = MediaItem(
        id = entry["id"]?.toString() ?: "",
        title = entry["title"]?.toString() ?: "",
        description = entry["description"]?.toString() ?: "",
        cellThumbnail = entry["thumbnail"]?.toString() ?: "",
        program = entry["program"]?.toString() ?: ""
    )

    private fun <T> request(name: String, params: Map<String, String>, parse: (String) -> T): Observable<T> =
        Observable.fromCallable {
            // The config is read on every subscription, so a changed endpoint takes effect on the
            // next request.
            val endpoint = ConfigProvider.apiSection().endpoints[name]
                ?: throw IllegalStateException("No endpoint $name in the config")
            // The request's params are added after the endpoint's, and with map plus a request key
            // replaces the endpoint's value for the same key.
            val url = HttpUrl.parse(endpoint.baseUrl + endpoint.basePath)?.newBuilder()
                ?: throw IllegalStateException("Bad URL for endpoint $name")
            (endpoint.params + params).forEach { (key, value) -> url.addQueryParameter(key, value) }
            // use closes the response on every path, including when an error status or the parser
            // throws.
            client.newCall(Request.Builder().url(url.build()).build()).execute().use { response ->
                if (!response.isSuccessful) throw HttpError(response.code(), "HTTP ${response.code()} from $name")
                parse(response.body()?.string() ?: "")
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** A request the server answered with an error status. */
    class HttpError(val code: Int, message: String) : IOException(message)
}
