/*
 * Builds its endpoint map once, at construction.
 */
package app.platform.core.content

import app.core.ApiClient
import app.core.App
import okhttp3.Cache
import retrofit2.Retrofit
import tv.floatleft.flicore.config.FLIConfigModel

/**
 * A data store over the configured API: one Retrofit per endpoint of the api section, by the
 * endpoint's name. An endpoint without a valid base URL has none.
 */
abstract class BaseDataStore(val app: App, api: FLIConfigModel.ApiConfig) {
    /**
     * mapNotNull drops endpoints whose ApiClient has no retrofit, so a lookup by such a name
     * returns null.
     */
    protected val retrofits: Map<String, Retrofit> = api.endpoints.mapNotNull { (name, endpoint) ->
        ApiClient(app, endpoint).retrofit?.let { name to it }
    }.toMap()

    /** Drops the cached responses, so the next requests reach the server. */
    open fun clearCache() {
        // Evicts every entry in the app's cache directory through a fresh OkHttp Cache of
        // ApiClient's size.
        Cache(app.cacheDir, ApiClient.CACHE_SIZE_BYTES).evictAll()
    }
}
