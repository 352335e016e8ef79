/*
 * Filters DownloadEvents by this item's cacheKey and, for a match, posts a DownloadStatusRunnable
 * to the presenter host's UI thread; if the host is null, the event is dropped.
 */
package app.movie.springboard

import android.view.View

import app.content.model.MediaItem
import app.client.core.download.DownloadEvent

import rx.functions.Action1

internal class DownloadStatusSubscriber(
    val presenter: MovieSpringboardPresenter,
    val mediaItem: MediaItem,
    val viewRow: View) : Action1<DownloadEvent>
{
    override fun call(event: DownloadEvent) {
        if (event.cacheKey == mediaItem.cacheKey) {
            presenter.host?.runOnUiThread(
                DownloadStatusRunnable(this, event)
            )
        }
    }
}
