/*
 * Sealed, so a when over these three cases needs no else branch.
 */
package app.client.core.download

/**
 * State of a download row: waiting to start, running at a percentage, or failed.
 */
sealed class DownloadStatus {
    object Queued : DownloadStatus()

    class InProgress(val progress: Int) : DownloadStatus()

    object Failed : DownloadStatus()
}
