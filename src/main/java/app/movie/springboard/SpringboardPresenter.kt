/*
 * Runs a movie detail screen. bindView attaches the view, asks the interactor to reload the movie
 * and then sets the download, favorite and add/remove buttons. When the feature is on, it also
 * fills a row with other items from the movie's category. onContentSelected checks subscription,
 * sign-in and lock before fetching a resume position. PositionCallback stores that position on the
 * presenter and either plays at once or asks first, and ConfirmCallback later reads the stored
 * value. Screen actions go through the binding, so any call made before attachBinding does
 * nothing.
 */
package app.movie.springboard

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import app.config.getDownloadSettings
import app.config.getFeatureSettings
import app.content.model.Category
import app.content.model.MediaItem
import tv.floatleft.flicore.R
import q.a.d.i.events.MediaEvent
import tv.floatleft.flicore.session.SessionManager
import app.core.analytics.tracking.trackEvent
import app.content.download.manager.DownloadManager
import app.content.db.entity.MediaItemEntity
import app.core.preferences.DownloadButtonStyle
import app.core.ui.common.dialog.builder.createDialog
import app.client.core.ui.springboard.movie.interactor.MovieSpringboardInteractor
import app.ui.base.BaseActivity
import app.ui.base.presenter.BasePresenter
import app.ui.base.presenter.BindingAware
import tv.floatleft.flicore.ui.springboard.movie.view.MoreContentRowView

class SpringboardPresenter(
    private val view: BaseActivity?,
    private var movie: MediaItem,
    private val downloader: DownloadManager?,
    private val movieSpringboardInteractor: MovieSpringboardInteractor
) : BasePresenter<SpringboardView, SpringboardPresenter>(view), BindingAware<MovieSpringboardPresenter> {

    /**
     * Stays null until attachBinding runs. Every use goes through a safe call, so methods called
     * before then skip those steps without failing.
     */
    override var binding: MovieSpringboardPresenter? = null
    /**
     * Shared between PositionCallback, which writes it, and ConfirmCallback, which reads it, so
     * the value lives here and not in either callback.
     */
    private var resumePosition: Long = 0

    /**
     * attachView runs first so that the screen is attached before the hook, the movie reload and
     * the more-content request start.
     */
    fun bindView(view: SpringboardView, movie: MediaItem) {
        super.attachView(view)
        prepareView(movie, view)
        // The error is ignored. A non-null result replaces the stored movie, and the buttons are
        // refreshed either way: from the reloaded movie, else from the one opened.
        movieSpringboardInteractor.loadMovie(movie) { _: Throwable?, updatedMovie: MediaItem? ->
            updatedMovie?.let { this@SpringboardPresenter.movie = it }
            updateButtons(updatedMovie ?: movie, view)
        }
        // The loading indicator shown here is hidden only inside the callback below: on error, or
        // once a category arrives.
        if (getFeatureSettings().moreContent().isEnabled()) {
            this@SpringboardPresenter.view?.showLoading()
            // Copies each field of the movie's category and sets selectedContent to this movie.
            // Only the copy is passed to loadMoreContent.
            var category = Category(
                id = movie.category.id,
                name = movie.category.name,
                title = movie.category.title,
                imageUrl = movie.category.imageUrl,
                items = movie.category.items,
                type = movie.category.type,
                isFeatured = movie.category.isFeatured,
                parentId = movie.category.parentId,
                selectedContent = movie
            )
            // On error the row is hidden and the binding is told no more content exists, which is
            // the same result as an empty filtered list.
            movieSpringboardInteractor.loadMoreContent(category) { error: Throwable?, loadedCategory: Category? ->
                if (error != null) {
                    view.findViewById<MoreContentRowView>(R.id.more_content_row_view).hide()
                    binding?.onMoreContentUnavailable()
                    this@SpringboardPresenter.view?.hideLoading()
                    return@loadMoreContent
                }
                loadedCategory?.let {
                    // Leave the current movie out of the "more content" row
                    val filteredContents = it.items.filter { it.id != movie.id }
                    if (filteredContents.isNotEmpty()) {
                        view.findViewById<MoreContentRowView>(R.id.more_content_row_view).setTitle(movie.category.title)
                        view.findViewById<MoreContentRowView>(R.id.more_content_row_view).showContents(it, filteredContents)
                    } else {
                        view.findViewById<MoreContentRowView>(R.id.more_content_row_view).hide()
                        binding?.onMoreContentUnavailable()
                    }
                    this@SpringboardPresenter.view?.hideLoading()
                }
            }
        }
    }

    /**
     * An empty hook that prepareView always calls before any loading starts.
     */
    private fun onPrepareView(movie: MediaItem, view: SpringboardView) {}

    private fun prepareView(movie: MediaItem, view: SpringboardView) {
        onPrepareView(movie, view)
    }

    private fun loadResumePosition(content: MediaItem) {
        // The callback keeps the selected item so it can be played once the position comes back.
        movieSpringboardInteractor.fetchResumePosition(content, PositionCallback(this, content))
    }

    private fun updateButtons(movie: MediaItem, view: SpringboardView) {
        // The whole download section is skipped when downloads are off or the movie has no
        // download URL. In that case the download button's visibility is left as it was.
        if (getDownloadSettings().isEnabled() && !movie.videoInfo.downloadUrl().isNullOrEmpty()) {
            view.findViewById<RelativeLayout>(R.id.download_media_button).visibility = View.VISIBLE
            // A database row means a download has started. No row means the plain download button
            // is shown, with true passed to the toggle.
            var entity: MediaItemEntity? = movie.loadFromDatabase(view.context)
            if (entity == null) {
                view.toggleMediaDownloadButton(movie, view, true)
            }
            else {
                // A progress below 100, for example 40, counts as still downloading. A progress of
                // 100 or more takes the else branch and shows the delete label.
                if (entity.progress < 100) {
                    // In progress-indicator mode the switch and icon are hidden, and the circular
                    // progress bar and the waiting image are shown.
                    if(getDownloadSettings().showsProgressIndicator()){
                        view.findViewById<Switch>(R.id.download_media_button_switch).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.GONE
                        view.findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility = View.VISIBLE
                        view.findViewById<ImageView>(R.id.unexpected_time_download).visibility = View.VISIBLE

                    }
                    else {
                        // ICON style shows the waiting icon in place of the switch. Any other
                        // style shows the switch, already checked.
                        if (getDownloadSettings().buttonStyle() == DownloadButtonStyle.ICON) {
                            view.findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.VISIBLE
                            view.findViewById<ImageView>(R.id.download_media_button_icon).setImageResource(R.drawable.unexpected_time_icon)
                            view.findViewById<Switch>(R.id.download_media_button_switch).visibility = View.GONE
                        } else {
                            view.findViewById<ImageView>(R.id.download_media_button_icon).visibility = View.GONE
                            view.findViewById<Switch>(R.id.download_media_button_switch).visibility = View.VISIBLE
                            view.findViewById<Switch>(R.id.download_media_button_switch).isChecked = true
                        }
                        view.findViewById<RelativeLayout>(R.id.contentCircularProgressBar).visibility = View.GONE
                        view.findViewById<ImageView>(R.id.unexpected_time_download).visibility = View.GONE
                    }
                    view.findViewById<TextView>(R.id.download_media_button_text)
                        .text = view.resources?.getString(R.string.download_media_button_downloading)
                    // While downloading, a tap on the button asks the view to cancel rather than
                    // start a download.
                    view.findViewById<RelativeLayout>(R.id.download_media_button).setOnClickListener(
                        DownloadClickListener(view, this, movie)
                    )

                    // The binding is asked to watch this download for completion.
                    binding?.listenDownloadComplete(movie, view)
                } else {
                    view.toggleMediaDownloadButton(movie, view, false)
                    view.findViewById<TextView>(R.id.download_media_button_text).text = view.resources?.getString(R.string.download_media_button_delete)
                }
            }

        }

        // These two toggles run whether or not the download section above was shown.
        binding?.toggleFavoriteButton(movie, view)
        binding?.toggleActionAddRemoveButton(movie, view)
    }

    fun showCancelDownloadDialog(content: MediaItem, viewItem: View) {
        // The dialog is only built when an activity was given. Only confirming deletes the
        // download, through the binding.
        view?.let { act ->
            act.showDialog(
                createDialog(act)
                    .setTitle(act.resources?.getString(R.string.cancel_download_dialog_title))
                    .setMessage(act.resources?.getString(R.string.cancel_download_dialog_msg))
                    .setOnConfirm {
                        binding?.onDeleteDownload(content, viewItem)
                    }
            )
        }
    }

    fun onContentSelected(movie: MediaItem) {
        // Free content goes straight to the resume lookup. Paid content needs isAuthenticated to
        // return exactly true, so a missing binding leads to the subscription request, which is
        // then skipped too. A signed-in user with a locked item gets the locked dialog.
        if (movie.videoInfo.requiresSubscription) {
            if (binding?.isAuthenticated() == true) {
                if (movie.isLocked) {
                    binding?.showLockedDialog()
                } else {
                    this.loadResumePosition(movie)
                }
            } else {
                binding?.requestSubscription()
            }
        } else {
            this.loadResumePosition(movie)
        }
    }

    fun getView(): BaseActivity? {
        return this.view
    }

    /**
     * The qualified super call selects the BindingAware implementation.
     */
    public override fun attachBinding(binding: MovieSpringboardPresenter) {
        super<BindingAware>.attachBinding(binding)
    }

    /**
     * Like attachBinding, this uses the BindingAware implementation through a qualified super
     * call.
     */
    override fun unbind() {
        super<BindingAware>.unbind()
    }

    /**
     * Receives the stored position for the selected item, which decides between a resume prompt and a
     * plain start.
     */
    class PositionCallback( val presenter: SpringboardPresenter,  val content: MediaItem) :
        Function2<Throwable?, Long?, Unit> {

        /**
         * Implementing Function2 lets this object be passed where a (Throwable?, Long?) -> Unit
         * callback is expected. The call is forwarded unchanged.
         */
        override fun invoke(error: Throwable?, position: Long?) {
            this.onPositionLoaded(error, position)
        }

        private fun onPositionLoaded(error: Throwable?, position: Long?) {
            // A null position is stored as 0, and the error is not checked. The value stays on the
            // presenter because ConfirmCallback reads it later, so a newer position overwrites it
            // first.
            presenter.resumePosition = position ?: 0

            // For example, a position of 1200 shows the resume dialog, while 0 plays straight away.
            if (presenter.resumePosition > 0) {
                presenter.binding?.showResumeDialog( ConfirmCallback(this))
            } else {
                presenter.binding?.playMovie(content)
            }
        }

        /**
         * Keeps the PositionCallback so it can reach both the presenter's stored position and the
         * item to play.
         */
        class ConfirmCallback( private val positionCallback: PositionCallback) :
            Function1<Boolean, Unit> {

            override fun invoke(confirmed: Boolean) {
                onConfirmed(confirmed)
            }

            fun onConfirmed(confirmed: Boolean) {
                // Confirming plays from the stored position, for example 1200, and declining plays
                // from 0. The choice is then tracked as accepted or declined.
                positionCallback.presenter.binding?.playMovie(positionCallback.content, if (confirmed) positionCallback.presenter.resumePosition else 0)
                SessionManager.getInstance().trackEvent(
                    if (confirmed) MediaEvent.ResumePrompt.Accepted else MediaEvent.ResumePrompt.Declined
                )
            }
        }

    }


    /**
     * A tap ignores the clicked view and asks the stored screen view to cancel the stored movie's
     * download.
     */
    class DownloadClickListener (
        private val view: SpringboardView,
        private val presenter: SpringboardPresenter,
        private val movie: MediaItem
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.onCancelDownload(movie, view)

        }
    }


}
