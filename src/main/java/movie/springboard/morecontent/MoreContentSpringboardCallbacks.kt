/*
 * Declares the callbacks the more-content row uses to report play, selection and download events;
 * only initialize has a default, a no-op, so implementers must supply the rest.
 */
package movie.springboard.morecontent

import android.view.View

import app.content.model.MediaItem
import app.content.model.Series

interface MoreContentSpringboardCallbacks {

    fun initialize() = Unit

    fun playMoreContent(content: MediaItem)

    fun listenDownloadMedia(selectedMediaItem: MediaItem, viewItem: View)

    fun cancelDownload(selectedMediaItem: MediaItem, viewItem: View)

    fun onContentSelected(content: MediaItem)

    fun toggleMediaDownloadButton(selectedMediaItem: MediaItem, viewItem: View, downloadNotRequested: Boolean)

    fun onMediaDownloadRequested(content: MediaItem)

    fun onMoreContentSelected(content: Series)

    fun onDownloadFinished(content: Series)

}
