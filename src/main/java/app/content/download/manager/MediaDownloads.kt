/*
 * Extension functions that give DownloadManager media downloads. download writes an item's file
 * from a background worker and reports progress, and cancelDownload stops a transfer by cache key.
 * The shared running map ties each key to its HTTP call so that cancelling can find it.
 */
package app.content.download.manager

import app.client.core.download.DownloadEvent
import app.content.db.provider.DatabaseProvider
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import rx.schedulers.Schedulers
import tv.floatleft.flicore.EventBus
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * The media side of the download manager: fetches an item's file in the background and posts a
 * DownloadEvent on the EventBus for every whole percent reached, keyed by the item's cache key
 * (-1 when it fails).
 */
private val client = OkHttpClient()
private val running = ConcurrentHashMap<String, Call>()

fun DownloadManager.download(url: String, target: File, cacheKey: String, onProgress: (Int) -> Unit) {
    val call = client.newCall(Request.Builder().url(url).build())
    // The call is registered before the worker starts, so a cancel issued right away still finds
    // it.
    running[cacheKey] = call
    Schedulers.io().createWorker().schedule {
        try {
            call.execute().use { response ->
                val body = response.body() ?: throw IllegalStateException("empty body")
                if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code()}")
                val total = body.contentLength()
                var done = 0L
                // Starts at -1 so the first computed percent, even 0, is reported.
                var reported = -1
                target.parentFile?.mkdirs()
                target.outputStream().use { out ->
                    val buffer = ByteArray(8192)
                    val input = body.byteStream()
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        out.write(buffer, 0, read)
                        done += read
                        // Capped at 99 so that 100 means the file is complete. For example, 20000
                        // bytes read in full 8192-byte chunks report 40, 81, then 99, before the
                        // final 100. An unknown length reports 0 throughout.
                        val percent = if (total > 0) (done * 100 / total).toInt().coerceAtMost(99) else 0
                        if (percent != reported) {
                            reported = percent
                            onProgress(percent)
                            EventBus.post(DownloadEvent(cacheKey, percent))
                        }
                    }
                }
            }
            // Reached only after the stream has ended and the file is closed.
            onProgress(100)
            EventBus.post(DownloadEvent(cacheKey, 100))
        } catch (e: Exception) {
            // Any failure, a cancellation included, removes the partial file.
            target.delete()
            // A failed (not a cancelled) download forgets its stored item and reports -1.
            if (!call.isCanceled) {
                DatabaseProvider.getDatabase(context).mediaItemDao().deleteByKey(cacheKey)
                EventBus.post(DownloadEvent(cacheKey, -1))
            }
        } finally {
            running.remove(cacheKey)
        }
    }
}

fun DownloadManager.cancelDownload(cacheKey: String) {
    // Cancelling makes the worker's read fail. Its catch then deletes the file, but since the call
    // was cancelled, it keeps the stored item and posts no event. An unknown key does nothing.
    running.remove(cacheKey)?.cancel()
}
