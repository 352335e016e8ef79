package app.movie.springboard

import app.client.core.download.DownloadEvent
import app.client.core.download.DownloadStatus

internal class DownloadStatusRunnable(
    private val subscriber: DownloadStatusSubscriber,
    private val event: DownloadEvent) : Runnable
{
    // Every matching event is reported as InProgress, carrying its progress value.
    override fun run() {
        val owner = subscriber
        owner.presenter.updateDownloadStatus(owner.mediaItem, owner.viewRow,
            DownloadStatus.InProgress(event.progress)
        )
    }
}
