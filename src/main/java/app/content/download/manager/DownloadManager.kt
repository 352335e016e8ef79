/*
 * Fetches a JSON config on a new thread, merges it into the app's ConfigManager, then signals
 * completion to its event source. Failures never leave that thread: each is queued with a message,
 * and observeErrors drains the queue.
 */
package app.content.download.manager

import android.content.Context
import app.content.download.manager.event.DownloadEventSource
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.floatleft.flicore.config.ConfigManager
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The config loader: downloads a config over HTTP on a background thread and lays it over the
 * current one (ConfigManager.update). Each failure is kept, with its message, until observed.
 */
class DownloadManager(private val events: DownloadEventSource) {
    private val client = OkHttpClient()
    private val errors = ConcurrentLinkedQueue<Pair<Throwable?, String?>>()

    /** The application it works for (downloads are stored in its files). */
    val context: Context get() = events.application

    fun download(url: String) {
        Thread {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw IllegalStateException("Config download failed: HTTP ${response.code()}")
                    @Suppress("UNCHECKED_CAST")
                    val changes = Gson().fromJson(response.body()?.string(), Map::class.java) as Map<String, Any?>
                    ConfigManager.getInstance(events.application).update(changes)
                }
            } catch (e: Exception) {
                errors.add(e to (e.message ?: e.toString()))
            }
            // Runs after success or failure alike, and after any error has been queued, so an
            // observer woken by it can drain the errors.
            events.complete()
        }.start()
    }

    /** Hands every error not yet observed to [observer], oldest first. */
    fun observeErrors(observer: (Throwable?, String?) -> Unit) {
        // Polls until the queue is empty, so errors added while draining are handed over too.
        while (true) {
            val (error, message) = errors.poll() ?: return
            observer(error, message)
        }
    }
}
