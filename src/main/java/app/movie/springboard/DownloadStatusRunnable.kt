package app.movie.springboard

import app.client.core.download.DownloadEvent
import app.client.core.download.DownloadStatus

internal class DownloadStatusRunnable(
    private val subscriber: DownloadStatusSubscriber,
    private val event: DownloadEvent) : Runnable
{
    // A matching event is reported as InProgress, carrying its progress value, or as Failed (-1).
    override fun run() {
        val owner = subscriber
        owner.presenter.updateDownloadStatus(owner.mediaItem, owner.viewRow,
            if (event.progress < 0) DownloadStatus.Failed else DownloadStatus.InProgress(event.progress)
        )
    }
}
