/*
 * Starts and removes offline downloads of media items. It joins three things: the app's download
 * manager, the media database, and a fixed folder under the app's files. startDownload stores the
 * item and hands the transfer to the manager, whose progress callback writes each percentage into
 * the item's row. deleteDownload undoes all three for one cache key.
 */
package app.client.core.download

import android.content.Context
import app.content.db.provider.DatabaseProvider
import app.content.download.manager.DownloadManager
import app.content.download.manager.cancelDownload
import app.content.download.manager.download
import app.content.model.MediaItem
import app.core.App
import app.core.location.LocationModel
import app.shared.core.config.AppConfig
import java.io.File

/**
 * Downloads for offline viewing: an item is stored in the media database when requested, its file
 * is fetched by the app's download manager, and the stored progress follows the transfer.
 */
class DownloadHelper(private val context: Context) {

    /**
     * The application's configLoader, or null when the application is not an App. In that case
     * startDownload fails at once and deleteDownload skips the cancel.
     */
    private val manager: DownloadManager?
        get() = (context.applicationContext as? App)?.configLoader

    /** Signed-in users may download when downloads are enabled. */
    fun canDownload(locationModel: LocationModel?): Boolean =
        AppConfig.downloads().isEnabled() && locationModel?.isAuthenticated() == true

    /**
     * One file per cache key under filesDir/downloads. startDownload writes to this path and
     * deleteDownload removes it, so both build it here.
     */
    fun fileFor(cacheKey: String): File = File(File(context.filesDir, "downloads"), cacheKey)

    fun startDownload(mediaItem: MediaItem, callback: (Throwable?, Boolean?) -> Unit) {
        val manager = manager
        if (manager == null) {
            callback(IllegalStateException("no download manager"), false)
            return
        }
        try {
            mediaItem.saveToDatabase(context)
            val key = mediaItem.cacheKey
            val dao = DatabaseProvider.getDatabase(context).mediaItemDao()
            // A blank download URL falls back to the item's playback URL.
            manager.download(mediaItem.videoInfo.downloadUrl.ifBlank { mediaItem.videoInfo.url }, fileFor(key), key) { progress ->
                dao.updateProgress(key, progress)
            }
            // This reports only that the transfer was scheduled. Its end, or a failure as -1,
            // arrives later as a DownloadEvent.
            callback(null, true)
        } catch (t: Throwable) {
            callback(t, false)
        }
    }

    fun deleteDownload(cacheKey: String) {
        // The transfer is cancelled before its file and row are removed.
        manager?.cancelDownload(cacheKey)
        fileFor(cacheKey).delete()
        DatabaseProvider.getDatabase(context).mediaItemDao().deleteByKey(cacheKey)
    }
}
