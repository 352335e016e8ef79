/*
 * Inflates its own layout and binds the current item, held in movie, to the details view. That
 * view's clicks arrive as SpringboardButtonsView callbacks, which forward to
 * MovieSpringboardPresenter with the item and, where a state must be redrawn, the row view. The
 * presenter answers through the toggle methods. showContent swaps the item in place, and
 * destroyOverlay detaches both children's listeners before the view is dropped.
 */
package app.movie.springboard

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import app.client.core.ui.common.dialog.alert.confirmDialog
import app.content.model.MediaItem
import app.ui.base.BaseActivity
import movie.springboard.morecontent.SpringboardButtonsView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView
import tv.floatleft.flicore.ui.springboard.movie.view.MovieContentView

/**
 * The movie springboard overlay: the item's details (MovieContentView) over its more-content row.
 * It turns the details' buttons (play, trailer, like/dislike, favourite, download) into the overlay presenter's actions and draws their states.
 */
class SpringboardView(
    context: Context?,
    private var movie: MediaItem,
    private val presenter: MovieSpringboardPresenter
) : FrameLayout(context!!), SpringboardButtonsView {

    /**
     * Found on every read, not cached, so it resolves only while the inflated layout is attached.
     */
    private val content: MovieContentView
        get() = findViewById(R.id.springboard_content)

    val moreContent: MoreContentRowView
        get() = findViewById(R.id.more_content_row_view)

    init {
        // Inflation has to come first, because the next two lines read content from this layout.
        View.inflate(context, R.layout.springboard_view, this)
        // Registers this view as the details view's button listener; that is how every override
        // below gets called.
        content.presenter = this
        showContent(movie)
    }

    /**
     * Clears both child listeners before removing the views, so neither keeps this view or the
     * presenter referenced.
     */
    fun destroyOverlay() {
        content.presenter = null
        moreContent.listener = null
        removeAllViews()
    }

    /**
     * Calls disableDescriptionExpansion on the details view; the more-info button ends here too.
     */
    fun expandDescription() = content.disableDescriptionExpansion()

    fun showContent(content: MediaItem) {
        // Updates movie before binding, so later clicks act on the new item.
        movie = content
        this.content.bindContent(content)
        this.content.bindStatistics(content)
    }

    // SpringboardButtonsView: the details view's buttons

    override fun onPlayClicked() = presenter.onMediaItemCellClicked(movie, 0)

    /**
     * Like sets the user action and dislike clears it through removeUserAction, so there is no
     * separate dislike state here.
     */
    override fun onLikeClicked() = presenter.addUserAction(movie, this)

    override fun onTrailerClicked() {
        // Plays the item's parentItem; with no parent, the click does nothing.
        movie.parentItem?.let { presenter.playContent(it) }
    }

    override fun onDislikeClicked() = presenter.removeUserAction(movie, this)

    override fun onFavoriteClicked() {
        if (movie.isFavorite) presenter.removeFavorite(movie, this) else presenter.addFavorite(movie, this)
    }

    override fun onSignInRequired() = presenter.showPaywall()

    override fun onMoreInfoClicked() = expandDescription()

    override fun showMessage(reason: String) {
        android.widget.Toast.makeText(context, reason, android.widget.Toast.LENGTH_SHORT).show()
    }

    override fun isAuthenticated(): Boolean = presenter.isAuthenticated()

    override fun listenDownloadMedia(selectedMediaItem: MediaItem, viewItem: View) =
        presenter.listenDownloadProgress(selectedMediaItem, viewItem)

    override fun cancelDownload(selectedMediaItem: MediaItem, viewItem: View) =
        showCancelDialog(selectedMediaItem, viewItem)

    override fun toggleFavoriteButton(selectedMediaItem: MediaItem, viewItem: View) {
        // A row without a favorite_state view is left as it is; otherwise its selected state
        // mirrors isFavorite.
        viewItem.findViewById<ImageView>(R.id.favorite_state)?.isSelected = selectedMediaItem.isFavorite
    }

    override fun toggleActionAddRemoveButton(selectedMediaItem: MediaItem, viewItem: View) {
        // Counts as added only for a non-empty userAction: null or "" draws the plain thumb, and
        // any other value draws the filled one.
        val added = !selectedMediaItem.userAction.isNullOrEmpty()
        viewItem.findViewById<TextView>(R.id.likeCount)?.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (added) R.drawable.icon_thumbed_up else R.drawable.icon_thumb_up, 0)
    }

    /** Downloadable (true) offers a download; finished (false) offers delete. */
    override fun toggleMediaDownloadButton(selectedMediaItem: MediaItem, viewItem: View, downloadNotRequested: Boolean) {
        // Hides the ring, the unexpected-time icon and the switch, whatever state showed before.
        viewItem.findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility = View.GONE
        viewItem.findViewById<ImageView>(R.id.unexpected_time_download).visibility = View.GONE
        viewItem.findViewById<Switch>(R.id.download_media_button_switch).visibility = View.GONE
        val icon = viewItem.findViewById<ImageView>(R.id.download_media_button_icon)
        icon.visibility = View.VISIBLE
        icon.setImageResource(if (downloadNotRequested) R.drawable.icon_download else R.drawable.icon_delete)
        viewItem.findViewById<TextView>(R.id.download_media_button_text).text = resources.getString(
            if (downloadNotRequested) R.string.download_media_button else R.string.download_media_button_delete)
        // Each call replaces the button's click listener, so the latest toggle decides whether a
        // click downloads or deletes.
        viewItem.findViewById<RelativeLayout>(R.id.download_media_button).setOnClickListener {
            if (downloadNotRequested) {
                // Only a signed-in viewer's request starts a download; others are sent to sign in.
                if (presenter.isAuthenticated()) showDownloadStarted(viewItem)
                // Reached whether or not the viewer is signed in; only the progress display above
                // depends on isAuthenticated.
                presenter.onDownloadSelected(selectedMediaItem, viewItem)
            } else {
                presenter.onDeleteDownload(selectedMediaItem, viewItem)
            }
        }
    }

    private fun showDownloadStarted(viewItem: View) {
        // Swaps the icon for a progress ring reset to 0 and relabels the button as downloading.
        viewItem.findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.GONE
        viewItem.findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility = View.VISIBLE
        viewItem.findViewById<ProgressBar>(R.id.circularProgressBar).progress = 0
        viewItem.findViewById<TextView>(R.id.download_media_button_text).text =
            resources.getString(R.string.download_media_button_downloading)
        // From here a click asks to cancel, acting on the overlay's current movie rather than the
        // item passed to the toggle.
        viewItem.findViewById<RelativeLayout>(R.id.download_media_button).setOnClickListener {
            showCancelDialog(movie, viewItem)
        }
    }

    /** Cancelling a running download deletes it only when the viewer confirms. */
    fun showCancelDialog(mediaItem: MediaItem, viewRow: View) {
        // Without a BaseActivity host, no dialog is shown and nothing is deleted.
        val host = context as? BaseActivity ?: return
        host.confirmDialog()
            .title(resources.getString(R.string.cancel_download_dialog_title))
            .positiveText(resources.getString(R.string.confirm))
            .onPositiveClick { presenter.onDeleteDownload(mediaItem, viewRow) }
            .negativeText(resources.getString(R.string.cancel))
            .message(resources.getString(R.string.cancel_download_dialog_msg))
            .let(host::showDialog)
    }

    fun onCancelDownload(mediaItem: MediaItem, viewRow: View) = showCancelDialog(mediaItem, viewRow)
}
