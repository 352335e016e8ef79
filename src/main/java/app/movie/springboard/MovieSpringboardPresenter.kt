/*
 * Shows a movie springboard overlay inside a container view and handles the row actions taken on
 * it. attachMovie stores the container and item, attaches the lazily built SpringboardPresenter
 * through ScreenDirector, then builds and binds a SpringboardView before adding it. Favorite and
 * user-action changes subscribe to sessionTracker observables on the io scheduler and observe on
 * the main thread; the item is updated and an AnalyticsEvent posted only when the result differs.
 * Downloads check permission, fetch a missing video URL, start the download, then follow
 * DownloadEvents through DownloadStatusSubscriber, which hands matching events back to
 * updateDownloadStatus. Many listener callbacks just delegate to the inherited default
 * implementations.
 */
package app.movie.springboard

import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.wealthfront.magellan.Navigator

import app.core.App
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import tv.floatleft.flicore.session.SessionManager
import app.shared.core.config.AppConfig
import app.client.core.content.model.AnalyticsEvent
import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.PlaybackTime
import app.content.model.Series
import app.content.model.ViewAllItem
import app.client.core.download.DownloadEvent
import app.client.core.download.DownloadHelper
import app.client.core.download.DownloadStatus
import app.support.DeviceTypeChecker
import app.client.core.support.view.showMessage
import app.client.core.ui.ScreenOverlay
import app.ui.base.BaseActivity
import app.client.core.ui.base.director.ScreenDirector
import app.ui.rows.listener.CellEventListener
import app.client.core.ui.common.dialog.alert.confirmDialog
import app.client.core.ui.common.dialog.alert.errorDialog
import media.app.core.ui.navigation.ext.goToSignIn
import video.playback.VideoPresenter
import app.client.core.ui.springboard.movie.interactor.DefaultSpringboardInteractor
import app.client.core.ui.springboard.movie.interactor.GridSpringboardInteractor
import app.client.core.ui.springboard.movie.interactor.MovieSpringboardInteractor
import app.client.core.ui.springboard.movie.interactor.SearchSpringboardInteractor

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.springboard.movie.MovieSpringboardScreen

/**
 * app, host and navigator may all be null, and most actions then do nothing. fromScreen only
 * selects the interactor type.
 */
@Suppress("KDocUnresolvedReference", "HasPlatformType")
class MovieSpringboardPresenter(
    private val app: App?,
    internal val host: BaseActivity?,
    private val navigator: Navigator?,
    val fromScreen: String = ""
) : ScreenOverlay, CellEventListener
{
    // Set by attachMovie and onReplaceContentOverlay. Reading it, or springboardPresenter, before
    // either call throws UninitializedPropertyAccessException.
    lateinit var movie: MediaItem
    var overlay: SpringboardView? = null
    var container: ViewGroup? = null
    // True from attachMovie until detachOverlay.
    var attached = false
    // Chosen once, on first use: "GridScreen" gives the grid interactor, "SearchScreen" gives the
    // search one, and any other value, including the default "", gives the default one. The first
    // access throws a NullPointerException if app, its configLoader or its sessionTracker is null.
    val interactor: MovieSpringboardInteractor by lazy {
        when (fromScreen) {
            "GridScreen" -> GridSpringboardInteractor(app?.configLoader!!, app.sessionTracker!!)

            "SearchScreen" -> SearchSpringboardInteractor(app?.configLoader!!, app.sessionTracker!!)

            else -> DefaultSpringboardInteractor(app?.configLoader!!, app.sessionTracker!!)
        }
    }
    // Built on first access with whatever movie holds then. Later replacements of movie do not
    // rebuild it; they only call bindView again.
    private val springboardPresenter: SpringboardPresenter by lazy {
        SpringboardPresenter(host, movie, app?.configLoader, interactor)
    }
    // Needs app and its applicationContext to be non-null on first use, or the !! throws.
    val downloadHelper: DownloadHelper by lazy { DownloadHelper(app?.applicationContext!!) }

    /**
     * Method to update the download spinner.
     *
     * @param mediaItem
     * Media item to update.
     * @param viewRow
     * View row to update.
     * @param downloadStatus
     * Progress of the download.
     */
    fun updateDownloadStatus(mediaItem: MediaItem, viewRow: View, downloadStatus: DownloadStatus) {
        // Any throwable from the lookups or updates below is swallowed, for example a view id that
        // is missing from viewRow. The row is then left as it was.
        try {
            // While downloads are disabled in config, no status changes the row.
            if (AppConfig.downloads().isEnabled()) {
                when (downloadStatus) {
                    is DownloadStatus.InProgress -> {
                        // The waiting icon is hidden once real progress arrives.
                        val waitingIcon = viewRow.findViewById<ImageView>(R.id.unexpected_time_download)
                        waitingIcon.visibility = View.GONE
                        val progressBar =
                            viewRow.findViewById<ProgressBar>(R.id.circularProgressBar)
                        // The progress value is used as is for the bar and the label, so progress
                        // 42 shows "42%".
                        progressBar.progress = downloadStatus.progress
                        val progressBarText = viewRow.findViewById<TextView>(R.id.circularProgressBarText)
                        progressBarText.text = "${downloadStatus.progress}%"
                        // At progress 100 or more, for example 100, the text reads "100%" and the
                        // download button is hidden by passing false.
                        if (downloadStatus.progress >= 100) {
                            toggleMediaDownloadButton(mediaItem, viewRow, false)
                        }
                    }

                    is DownloadStatus.Queued, DownloadStatus.Failed -> {
                        toggleMediaDownloadButton(mediaItem, viewRow, true)
                        if (downloadStatus is DownloadStatus.Failed) {
                            // Only Failed swaps the button icon to the broken-link drawable; a
                            // Queued status leaves the icon as it was.
                            viewRow.findViewById<ImageView>(R.id.download_media_button_icon).setImageResource(
                                R.drawable.broken_link_icon
                            )
                        }
                    }

                    else -> {}
                }
            }
        } catch (t: Throwable) {
            // Errors while updating the row are ignored.
        }
    }

    // The order matters: movie must be set before ScreenDirector.attach, because that first access
    // builds springboardPresenter from movie. An item that is null or not a MediaItem throws at
    // the cast.
    override fun attachMovie(container: ViewGroup?, item: BaseMediaItem?) {
        attached = true
        this.container = container
        movie = item as MediaItem
        ScreenDirector.attach(this, springboardPresenter)
        // Built with the container's context, which is null when container is null.
        overlay = SpringboardView(container?.context, movie, this)
        springboardPresenter.bindView(overlay!!, movie)
        container?.addView(overlay)
    }

    // Only removes the view; overlay and movie are kept, so destroyOverlay and
    // onReplaceContentOverlay still reach the same view.
    override fun detachOverlay(container: ViewGroup?) {
        attached = false
        container?.removeView(overlay)
    }

    fun destroyOverlay() {
        overlay?.destroyOverlay()
    }

    // The request is sent only when app exists and its locationModel reports authenticated. In
    // every other case, including a null app or locationModel, the code falls through to sign-in.
    override fun addFavorite(mediaItem: MediaItem, viewRow: View) {
        app?.let {
            if (it.locationModel?.isAuthenticated() == true) {
                it.sessionTracker?.addFavorite(mediaItem)?.observeOn(AndroidSchedulers.mainThread())?.
                    subscribeOn(
                    Schedulers.io())?.subscribe(object : rx.Observer<Boolean> {
                    override fun onCompleted() {
                    }

                    override fun onNext(success: Boolean) {
                        // The emitted Boolean becomes the new favorite state. If isFavorite is
                        // false and true arrives, it is stored, analytics is posted and the button
                        // toggled; if false arrives, nothing happens.
                        if (success != mediaItem.isFavorite) {
                            mediaItem.isFavorite = success
                            EventBus.post(AnalyticsEvent(mediaItem.category.id, mediaItem.id, success))
                            overlay?.toggleFavoriteButton(mediaItem, viewRow)
                        }
                    }

                    // The message falls back to "" when host or its resources are missing. The
                    // button is then toggled with the item's unchanged favorite state.
                    override fun onError(e: Throwable?) {
                        overlay?.let { it.showMessage(host?.resources?.getString(R.string.add_favorite_error) ?: "") }
                        overlay?.toggleFavoriteButton(mediaItem, viewRow)
                    }
                })
                // Returning here skips the sign-in navigation below.
                return
            }
        }
        navigator?.goToSignIn()
    }

    // Unlike addFavorite, there is no authentication check and no sign-in fallback; a null app or
    // sessionTracker means nothing happens.
    override fun removeFavorite(mediaItem: MediaItem, viewRow: View) {
        app?.let {
            it.sessionTracker?.removeFavorite(mediaItem)?.observeOn(AndroidSchedulers.mainThread())?.
                subscribeOn(
                Schedulers.io())?.subscribe(object : rx.Observer<Boolean> {
                override fun onCompleted() {
                }

                // The emitted Boolean is written into isFavorite exactly as received, with the
                // same only-on-change rule as addFavorite.
                override fun onNext(success: Boolean) {
                    if (success != mediaItem.isFavorite) {
                        mediaItem.isFavorite = success
                        EventBus.post(
                            AnalyticsEvent(
                                mediaItem.category.id,
                                mediaItem.id,
                                success
                            )
                        )
                        overlay?.toggleFavoriteButton(mediaItem, viewRow)
                    }
                }

                override fun onError(e: Throwable?) {
                    overlay?.let {
                        it.showMessage(host?.resources?.getString(R.string.remove_favorites_error) ?: "")
                    }
                    overlay?.toggleFavoriteButton(mediaItem, viewRow)
                }
            })
        }
    }

    // Same flow as addFavorite, but the result is a MediaItem whose userAction is compared and
    // copied.
    override fun addUserAction(mediaItem: MediaItem, viewRow: View) {
        app?.let {
            if (it.locationModel?.isAuthenticated() == true) {
                it.sessionTracker?.addUserAction(mediaItem)?.
                    observeOn(AndroidSchedulers.mainThread())?.
                    subscribeOn(Schedulers.io())?.subscribe(object : rx.Observer<MediaItem> {
                    override fun onCompleted() {
                    }

                    override fun onNext(resultMediaItem: MediaItem) {
                        // Only the userAction field is taken from the result; the rest of
                        // resultMediaItem is ignored.
                        if (mediaItem.userAction != resultMediaItem.userAction) {
                            mediaItem.userAction = resultMediaItem.userAction
                            EventBus.post(
                                AnalyticsEvent(
                                    mediaItem.category.id,
                                    mediaItem.id,
                                    userAction = mediaItem.userAction
                                )
                            )
                            overlay?.toggleActionAddRemoveButton(mediaItem, viewRow)
                        }
                    }

                    // On error, the item is left unchanged and the button redrawn through
                    // toggleActionAddRemoveButton.
                    override fun onError(e: Throwable?) {
                        overlay?.let {
                            it.showMessage(host?.resources?.getString(R.string.user_action_add_error) ?: "")
                        }
                        overlay?.toggleActionAddRemoveButton(mediaItem, viewRow)
                    }
                })
                return
            }
        }
        navigator?.goToSignIn()
    }

    // The request needs an authenticated locationModel; when it is unauthenticated or null,
    // nothing happens and there is no sign-in navigation.
    override fun removeUserAction(mediaItem: MediaItem, viewRow: View) {
        app?.let {
            it.locationModel?.let {
                if (it.isAuthenticated()) {
                    // Uses the outer app because it inside this block names the locationModel.
                    app.sessionTracker?.removeUserAction(mediaItem)
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribeOn(Schedulers.io())
                        ?.subscribe(object : rx.Observer<MediaItem> {
                            override fun onCompleted() {
                            }

                            override fun onNext(resultMediaItem: MediaItem) {
                                if (mediaItem.userAction != resultMediaItem.userAction) {
                                    mediaItem.userAction = resultMediaItem.userAction
                                    EventBus.post(
                                        AnalyticsEvent(
                                            mediaItem.category.id,
                                            mediaItem.id,
                                            userAction = mediaItem.userAction
                                        )
                                    )
                                    overlay?.toggleActionAddRemoveButton(mediaItem, viewRow)
                                }
                            }

                            override fun onError(e: Throwable?) {
                                overlay?.let {
                                    it.showMessage(
                                        host?.resources?.getString(R.string.user_action_remove_error) ?: ""
                                    )
                                }
                                overlay?.toggleActionAddRemoveButton(mediaItem, viewRow)
                            }
                        })
                }
            }
        }
    }

    // Each call adds another EventBus subscriber for this item and row. The returned subscription
    // is not stored, so nothing here ends it.
    fun listenDownloadProgress(mediaItem: MediaItem, viewRow: View) {
        EventBus
            .observe(DownloadEvent::class.java)
            .subscribe(DownloadStatusSubscriber(this, mediaItem, viewRow))
    }

    override fun showCancelDownloadDialog(mediaItem: MediaItem, viewRow: View) {
        overlay?.showCancelDialog(mediaItem, viewRow)
    }

    // When the paywall is disabled in config, the user is sent to sign-in instead.
    fun showPaywall() {
        if (AppConfig.subscriptions().isPaywallEnabled()) {
            navigator?.goTo(PaywallScreen())
        } else {
            navigator?.goToSignIn()
        }
    }

    // False when app or its locationModel is null.
    override fun isAuthenticated(): Boolean {
        return app?.locationModel?.isAuthenticated() == true
    }
    override fun watchTrailer() = super.watchTrailer()
    override fun startListenDownloadMedia(mediaItem: MediaItem, viewRow: View) =
        super.startListenDownloadMedia(mediaItem, viewRow)

    override fun toggleMediaDownloadButton(mediaItem: MediaItem, viewRow: View, showDownloadBtn: Boolean) =
        super.toggleMediaDownloadButton(mediaItem, viewRow, showDownloadBtn)

    // Creates its own DownloadHelper rather than using downloadHelper, and throws if app or its
    // applicationContext is null.
    override fun onDownloadSelected(mediaItem: MediaItem, viewRow: View) {
        if (
            DownloadHelper(app?.applicationContext!!)
                .canDownload(app?.locationModel)
        ) {
            // A valid URL is downloaded at once; otherwise video info is fetched first.
            if (URLUtil.isValidUrl(mediaItem.videoInfo.url)) {
                requestDownload(mediaItem, viewRow)
            } else {
                // If app.sessionTracker is null, nothing is fetched and the row is not updated.
                app.sessionTracker
                    ?.fetchVideoInfo(mediaItem)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(object : Observer<PlaybackTime> {
                        override fun onCompleted() {
                            // Checked again only after the fetch completes: if no valid URL was
                            // copied in by onNext, the row is marked Failed.
                            if (URLUtil.isValidUrl(mediaItem.videoInfo.url))
                                requestDownload(mediaItem, viewRow)
                            else
                                updateDownloadStatus(
                                    mediaItem,
                                    viewRow,
                                    DownloadStatus.Failed
                                )
                        }

                        // A fetch error is printed and the row is marked Failed.
                        override fun onError(e: Throwable?) {
                            e?.printStackTrace()
                            updateDownloadStatus(mediaItem, viewRow, DownloadStatus.Failed)
                        }

                        // Copies url and token into the item's existing videoInfo, which the
                        // completion check reads.
                        override fun onNext(videoInfo: PlaybackTime) {
                            mediaItem.videoInfo.url = videoInfo.url
                            mediaItem.videoInfo.token = videoInfo.token
                        }
                    })
            }
        } else {
            // When downloading isn't allowed, an authenticated user goes to the Amazon or Google
            // Play subscription screen, chosen by device type, and anyone else goes to sign-in.
            if (app?.locationModel?.isAuthenticated() == true) {
                navigator?.goTo(
                    if (DeviceTypeChecker.isAmazonDevice(app)) {
                        PurchaseAmazonStoreSubscriptionsScreen()
                    } else {
                        PurchaseGooglePlaySubscriptionsScreen()
                    }
                )
            } else {
                navigator?.goToSignIn()
            }
        }
    }

    private fun requestDownload(mediaItem: MediaItem, viewRow: View) {
        // Progress is followed only when started is true; false, null or an error mark the row
        // Failed.
        downloadHelper.startDownload(mediaItem) { _: Throwable?, started: Boolean? ->
            if (started == true) {
                // Each successful start adds a progress listener, so starting again for the same
                // row adds another.
                listenDownloadProgress(mediaItem, viewRow)
            } else {
                updateDownloadStatus(mediaItem, viewRow, DownloadStatus.Failed)
            }
        }
    }

    // The download button is shown again right after the delete call, without waiting for any
    // result.
    override fun onDeleteDownload(mediaItem: MediaItem, viewRow: View) {
        downloadHelper.deleteDownload(mediaItem.cacheKey)
        overlay?.toggleMediaDownloadButton(mediaItem, viewRow, true)
    }

    override fun updateAddRemoveButton(series: Series) = super.updateAddRemoveButton(series)

    // offset defaults to 0 and is passed straight to VideoPresenter.
    fun playContent(content: MediaItem, offset: Long = 0L) {
        // For example, a streamId of abc gives the page path "/abc/play", which is sent before the
        // player is shown.
        val path = "/${content.streamId}/play"
        SessionManager.getInstance()
            .page(path)
            .send()
        navigator?.show(VideoPresenter(content, offset))
    }

    override fun toggleActionAddRemoveButton(mediaItem: MediaItem, viewRow: View) =
        super.toggleActionAddRemoveButton(mediaItem, viewRow)

    override fun toggleFavoriteButton(mediaItem: MediaItem, viewRow: View) =
        super.toggleFavoriteButton(mediaItem, viewRow)

    override fun onSeriesSelected(content: Series) = super.onSeriesSelected(content)
    override fun onContentSelected(content: MediaItem) = super.onContentSelected(content)

    override fun onGuideCellClicked(guide: Guide) = super.onGuideCellClicked(guide)
    override fun onVideoItemCellClicked(content: MediaItem, rowIndex: Int) =
        super.onVideoItemCellClicked(content, rowIndex)
    override fun onSeasonRowItemClicked(index: Int, fragmentTag: String?) =
        super.onSeasonRowItemClicked(index, fragmentTag)
    override fun onSeriesCellClicked(series: Series) = super.onSeriesCellClicked(series)
    override fun onSeriesCellFocused(series: Series, rowIndex: Int) = super.onSeriesCellFocused(series, rowIndex)
    override fun onVideoItemCellFocused(content: MediaItem, rowIndex: Int) =
        super.onVideoItemCellFocused(content, rowIndex)
    override fun onEpisodeThumbnailClicked(index: Int, rowIndex: Int) =
        super.onEpisodeThumbnailClicked(index, rowIndex)
    override fun onUserActionAddSelected() = super.onUserActionAddSelected()
    override fun onUserActionRemoveSelected() = super.onUserActionRemoveSelected()
    override fun onMediaItemThumbnailClicked(mediaItem: MediaItem) = super.onMediaItemThumbnailClicked(mediaItem)


    override fun onViewAllCellClicked(viewAll: ViewAllItem) = super.onViewAllCellClicked(viewAll)
    override fun onNearLastAvailableRow(rowIndex: Int) = super.onNearLastAvailableRow(rowIndex)
    override fun onFocus(currentIndex: Int) = super.onFocus(currentIndex)

    override fun onCategoryCellClicked(category: Category) = super.onCategoryCellClicked(category)
    override fun onCategoryCellFocused(content: Category, rowIndex: Int) =
        super.onCategoryCellFocused(content, rowIndex)

    override fun onMenuKey(keyCode: Int, event: Int) = super.onMenuKey(keyCode, event)
    override fun onNearLastAvailableItem(rowIndex: Int, columnIndex: Int) =
        super.onNearLastAvailableItem(rowIndex, columnIndex)

    // columnIndex is ignored. The call goes to springboardPresenter, so movie must already be set.
    override fun onMediaItemCellClicked(mediaItem: MediaItem, columnIndex: Int) {
        springboardPresenter.onContentSelected(mediaItem)
    }

    // Nothing is shown when host is null. On dismiss, dismissErrorDialog is called only if the
    // navigator's current screen is a MovieSpringboardScreen.
    fun showContentLockedDialog() {
        host?.let {
            val alertDialog = it.errorDialog().title(
                host.resources?.getString(R.string.content_locked_title)
            ).message(it.resources?.getString(R.string.content_locked_msg)
            ).positiveText(it.resources?.getString(R.string.error_ok)).
            onDismiss {
                (navigator?.currentScreen() as? MovieSpringboardScreen)?.dismissErrorDialog()
            }
            it.showDialog(alertDialog)
        }
    }

    // Detaches the view but does not call destroyOverlay.
    override fun onDismissScreenOverlay() {
        detachOverlay(container)
    }

    // Swaps the content in place: the old view is removed but not destroyed, and a new view is
    // bound through the existing springboardPresenter. ScreenDirector.attach is not called again,
    // and attached keeps its value.
    override fun onReplaceContentOverlay(mediaItem: MediaItem) {
        container?.removeView(overlay)
        movie = mediaItem
        overlay = SpringboardView(container?.context, movie, this)
        springboardPresenter.bindView(overlay!!, movie)
        container?.addView(overlay)
    }

    // Confirm calls callback(true) and cancel calls callback(false). The button texts come from
    // app resources, and nothing is shown when host is null.
    fun showResumeDialog(callback: (resume: Boolean) -> Unit) {
        host?.let {
            it
                .confirmDialog()
                .positiveText(app?.resources?.getString(R.string.resume_confirm))
                .onPositiveClick(ResumeConfirmAction(callback))
                .negativeText(app?.resources?.getString(R.string.resume_cancel))
                .onNegativeClick(ResumeCancelAction(callback))
                .let(it::showDialog)
        }
    }
}
