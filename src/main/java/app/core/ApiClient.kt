/*
 * Builds the Retrofit instance for one endpoint on top of a single OkHttpClient that has a disk
 * cache, the app's cookie jar, request logging and a signing interceptor. Construction sets the
 * log level from the verbose-logging flag and creates a lenient Gson. It builds retrofit only when
 * the endpoint's base URL is valid, with an RxJava adapter and a Gson or Simple XML converter
 * chosen by mode. Otherwise retrofit stays null until updateBaseUrl rebuilds it around the same
 * client and Gson.
 */
package app.core

import android.webkit.URLUtil
import app.support.DebugFlags
import app.support.network.RequestSigner
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.simplexml.SimpleXmlConverterFactory
import tv.floatleft.flicore.config.FLIConfigModel
import java.util.concurrent.TimeUnit

open class ApiClient(val application: App, endpoint: FLIConfigModel.EndpointConfig?, private val mode: ResponseFormat = ResponseFormat.JSON) {
    enum class ResponseFormat { JSON, XML }
    companion object {
        const val TIMEOUT_SECONDS = 10L
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes for the OkHttp disk cache in the app's cache
         * directory.
         */
        const val CACHE_SIZE_BYTES: Long = 100 * 1024 * 1024
    }

    private val cache = Cache(application.cacheDir, CACHE_SIZE_BYTES)
    private val loggingInterceptor = HttpLoggingInterceptor()
    /**
     * Lazy, so one client is built and then shared by every Retrofit made in init and
     * updateBaseUrl. Logging is added before signing, so the logged request is the one seen before
     * the signing interceptor runs.
     */
    private val httpClientLazy = lazy {
        OkHttpClient.Builder()
                .cookieJar(application.cookieJar)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .cache(cache)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(RequestSigner().SignatureInterceptor())
                .build()
    }

    private fun getHttpClient(): OkHttpClient {
        return httpClientLazy.value
    }

    private val gson: Gson
    var retrofit: Retrofit? = null

    init {
        if (DebugFlags.verboseLogging.isEnabled()) {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }

        val builder = GsonBuilder()
        // Unannotated fields map to snake_case keys, so baseUrl reads base_url, while an explicit
        // @SerializedName overrides the policy.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        builder.setLenient()
        gson = builder.create()

        // isValidUrl is false for a null or empty URL, which leaves retrofit null.
        if (URLUtil.isValidUrl(endpoint?.baseUrl)) {
            val retrofitBuilder = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            retrofit = retrofitBuilder
                    .baseUrl(endpoint?.baseUrl ?: "")
                    .client(getHttpClient())
                    .apply {
                        when (mode) {
                            ResponseFormat.JSON -> addConverterFactory(GsonConverterFactory.create(gson))
                            ResponseFormat.XML -> addConverterFactory(SimpleXmlConverterFactory.create())
                        }
                    }.build()
        }
    }

    /**
     * Replaces retrofit outright and keeps the same client, so the cache and cookies carry over to
     * the new base URL.
     */
    fun updateBaseUrl(baseUrl: String) {
        retrofit = Retrofit.Builder().addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl).client(getHttpClient()).apply {
                    when (mode) {
                        ResponseFormat.JSON -> addConverterFactory(GsonConverterFactory.create(gson))
                        ResponseFormat.XML -> addConverterFactory(SimpleXmlConverterFactory.create())
                    }
                }.build()
    }
}
