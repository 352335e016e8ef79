/*
 * Drives one video playback screen: it loads a media item's video info, decides whether
 * authorization, sign-in or a paywall is needed, then plays the item locally through a Player or
 * remotely on a cast receiver. Local playback and ad breaks exchange control through the shared
 * AdEventListener: the playback listener reports positions, checkCuePoints and maybePlayAd start
 * ad pods at cue points, and the pod and view callbacks hand control back to playContent or
 * stopAd. Fields such as content, currentCuePoint, pendingCuePoint, position and seekTarget are
 * shared by all these callbacks, so a cue point that is set or cleared in one place changes what
 * the others do. When an item ends, the presenter either plays the next episode or loops,
 * shuffles, closes, or redirects to a purchase screen. Analytics and ad trackers share one
 * PlaybackSession and are fed from each stage.
 */
package video.playback

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.URLUtil

import androidx.core.content.ContextCompat

import com.google.android.gms.cast.AdBreakStatus
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage

import java.util.UUID

import rx.Subscription

import media.app.core.ads.playback.AdEventListener
import media.app.core.ads.playback.AdPodCallback
import media.app.core.ads.playback.AdType
import media.app.core.ads.playback.AdViewListener
import media.app.core.config.adsConfig
import media.app.core.config.authConfig
import media.app.core.config.castConfig
import media.app.core.config.deviceConfig
import media.app.core.config.playlistConfig
import media.app.core.config.trackingConfig
import tv.floatleft.flicore.ui.MobileActivity as MainActivity
import app.content.model.CuePoint
import app.content.model.MediaItem
import media.app.core.model.content.SubtitleSettings
import app.content.model.PlaybackTime as VideoInfo
import q.a.d.r.p.playback.PlaybackListener
import media.app.core.player.Player
import media.app.core.player.SubtitleDefaults
import app.support.DeviceTypeChecker
import media.app.core.support.input.KeyEventHandler
import media.app.core.support.time.TimeConverter
import media.app.core.tracking.AdPlayer
import media.app.core.tracking.event.AdEvent
import q.a.d.i.events.MediaEventType
import q.a.d.i.events.VideoLoadEvent
import tv.floatleft.flicore.session.SessionManager
import media.app.core.tracking.tracker.AdsTracker
import media.app.core.tracking.tracker.AnalyticsTracker
import media.app.core.tracking.tracker.PlaybackSession
import app.ui.base.BaseActivity
import media.app.core.ui.base.BasePresenter
import lib.core.main.ui.base.screen.app
import media.app.core.ui.base.ext.authManager
import lib.core.main.ui.base.screen.baseActivity
import media.app.core.ui.base.ext.cookieJar
import media.app.core.ui.base.ext.errorDismissAction
import media.app.core.ui.base.ext.errorMessage
import lib.core.main.ui.base.screen.locationModel
import media.app.core.ui.base.ext.showError
import media.app.core.ui.base.ext.showLoginRequired
import media.app.core.ui.base.ext.subscribe
import media.app.core.ui.navigation.ext.goToSignIn
import media.app.core.ui.navigation.ext.router
import media.app.core.ui.video.interactor.VideoInteractor
import media.app.core.ui.video.interactor.VideoInteractorImpl
import media.app.core.ui.video.listener.AdMarkerListener

import tv.floatleft.flicore.ui.devicelinking.DeviceLinkingScreen
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.iap.paywall.PaywallScreen
import tv.floatleft.flicore.ui.iap.purchase.amazon.PurchaseAmazonStoreSubscriptionsScreen
import tv.floatleft.flicore.ui.iap.purchase.google.PurchaseGooglePlaySubscriptionsScreen
import tv.floatleft.flicore.ui.springboard.series.SeriesSpringboardScreen

/**
 * Presenter for VideoView that also receives key events and ad marker callbacks; its lifecycle
 * runs from onSubscribe, which starts loading, to handleBack or close, which release the players
 * and navigate back.
 */
class VideoPresenter : BasePresenter<VideoView>, KeyEventHandler, AdMarkerListener {
    companion object {
        const val TAG = "VideoScreen"
    }

    /**
     * Created lazily because it needs baseActivity and the other screen extensions, which are only
     * usable after the presenter is attached; it is built with the content held at first use.
     */
    private val videoInteractor: VideoInteractor by lazy {
        VideoInteractorImpl(baseActivity, authManager, locationModel, cookieJar, content)
    }
    /**
     * Ad player taken from the app on first use; it stays null when app is null, so every call on
     * it is null-safe.
     */
    private val adPlayer: AdPlayer? by lazy {
        app?.adPlayer()
    }
    private val playbackTracker: AnalyticsTracker
    private val adsTracker: AdsTracker
    /**
     * Item being played now; loadContent and shuffleEpisodes replace it, and most callbacks read
     * it when they run, not when they were created.
     */
    private var content: MediaItem
    /**
     * Non-null while an ad break is playing; isPlayingAd depends only on this field.
     */
    private var currentCuePoint: CuePoint? = null
    /**
     * Cue point that a seek jumped over; checkCuePoints plays it at the next position update and
     * stopAd clears it.
     */
    private var pendingCuePoint: CuePoint? = null
    private var player: Player? = null
    /**
     * Keeps remotePosition current while casting, so progress can be saved when the cast session
     * ends or is interrupted.
     */
    private var progressListener = object : RemoteMediaClient.ProgressListener {
        override fun onProgressUpdated(progressMs: Long, durationMs: Long) {
            remotePosition = progressMs
        }
    }
    lateinit var audioManager: AudioManager
    /**
     * Set only by onPause while an ad is playing; it keeps an audio focus gain from resuming
     * playback until resumePlayer clears it.
     */
    private var paused = false
    /**
     * Set when local playback ends or stops, so a later cast disconnect knows that a stop event is
     * still owed for the remote playback.
     */
    private var remotePending = false
    /**
     * First item passed in; looping and shuffling restart from it after the series runs out.
     */
    private var initialContent: MediaItem
    private var remotePosition: Long = 0
    /**
     * Last content position in milliseconds as known to the ad logic; adTypeAt uses it to tell
     * pre-rolls from mid-rolls, and onSeekRequested treats it as the seek's starting point.
     */
    private var position: Long = 0
    /**
     * Becomes true at the first position update and is never cleared here, so focus loss only
     * pauses playback after content has reported progress.
     */
    private var playingBeforeFocusLoss = false
    private var keyInputBlocked = false
    /**
     * Position at which the next load starts; onPause refreshes it from the player and loadContent
     * resets it to zero for a new item.
     */
    private var resumePosition: Long = 0
    private var remoteCallback: RemoteMediaClient.Callback? = null
    /**
     * Pending seek in milliseconds that playContent applies once after loading the player, then
     * clears.
     */
    var seekTarget: Long? = null
    /**
     * True between the first play start and the next stop or end; onError uses it to report a load
     * failure only when playback never began.
     */
    var didBeginPlayback: Boolean = false

    /**
     * Both trackers are given the same new PlaybackSession, so content and ad events are reported
     * under one session.
     */
    constructor(content: MediaItem, resumePosition: Long = 0L, playbackTracker: AnalyticsTracker = SessionManager.playbackTracker(), adsTracker: AdsTracker = SessionManager.adsTracker()) : super() {
        this.content = content
        this.resumePosition = resumePosition
        this.playbackTracker = playbackTracker
        this.adsTracker = adsTracker
        // Keeps the first item so that looping can return to it after later episodes have replaced
        // content.
        this.initialContent = this.content
        this.playbackTracker.setSession(PlaybackSession())
        this.adsTracker.setSession(this.playbackTracker.session())
    }

    /**
     * Receives the player's playback events and turns them into tracking, saved progress, ad
     * checks and end-of-item handling.
     */
    private val playbackListener = object : PlaybackListener {
        override fun onBuffered(position: Long) {
            playbackTracker.track(MediaEventType.Event.Buffered, position)
        }

        // Handled as the end of the current item: full progress, a Complete event and history are
        // recorded, and then the next step is chosen. It is ignored while an ad is playing.
        override fun onPlayRequested() {
            remotePending = true

            if (isPlayingAd()) {
                return
            }

            didBeginPlayback = false

            // Saving the full stream length as progress marks the item as watched to the end.
            videoInteractor.saveProgress(content, content.videoInfo.streamLengthMills)

            playbackTracker.track(MediaEventType.Event.Complete)

            app?.authManager()?.saveHistory(content)

            // A paywalled user is sent to a purchase screen; otherwise autoplay settings decide
            // between the next episode, looping or closing.
            if (authManager?.isPaywalled() ?: false) {
                val isAuthenticated: Boolean = authManager?.isAuthenticated() ?: false

                // Make the home screen the only entry in the back stack
                navigator.rewriteHistory { history ->
                    history.clear()
                    history.add(HomeScreen())
                }

                if (isAuthenticated) {
                    // Signed-in users go straight to the purchase screen picked by the device's
                    // store check; others see the paywall first.
                    navigator.goTo(if (DeviceTypeChecker.isAmazonStore(app!!)) PurchaseAmazonStoreSubscriptionsScreen() else PurchaseGooglePlaySubscriptionsScreen())
                } else {
                    navigator.goTo(PaywallScreen())
                }
            } else {
                if (playlistConfig().isAutoplayNextEnabled()) {
                    videoInteractor.loadNextEpisode { error, next ->
                        pendingCuePoint = null
                        currentCuePoint = null
                        content.resetSession()

                        // An error here is treated as having no next episode: looping content
                        // starts again from the first item, reshuffled when shuffle is on, and
                        // other content closes the screen.
                        if (error != null) {
                            if (content.isLooping()) {
                                if (content.isShuffled()) {
                                    shuffleEpisodes()
                                }
                                loadContent(initialContent)
                            } else {
                                this@VideoPresenter.close()
                            }

                            // A series springboard under the player is told that the episode
                            // finished, whether the screen loops or closes.
                            val page = navigator.currentScreen()
                            if (page is SeriesSpringboardScreen) {
                                page.notifyEpisodeFinished()
                            }
                        } else if (next is MediaItem) {
                            loadContent(next)
                        } else {
                            this@VideoPresenter.close()
                        }
                    }
                } else {
                    this@VideoPresenter.close()
                }
            }
        }

        // After an ad stops, the loading indicator is hidden and the ad player resumes.
        override fun onAdStopped() {
            baseActivity?.hideLoading()
            playbackTracker.track(MediaEventType.Event.AdStop)
            adPlayer?.resume()
        }

        override fun onAdStarted() {
            playbackTracker.track(MediaEventType.Event.AdStart)
        }

        // Marks playback as begun and finishes the item's metadata once the real stream is
        // playing.
        override fun onPlayStarted(position: Long) {
            didBeginPlayback = true

            // When the catalogue gave no stream length, it is taken from the player's duration and
            // passed to the tracker; a still-unknown duration stays at 0.
            if (content.videoInfo.streamLengthMills == 0L) {
                content.videoInfo.streamLengthMills = player?.exoPlayer()?.duration ?: 0L
                content.videoInfo.streamDuration = TimeConverter.millisToSeconds(content.videoInfo.streamLengthMills)
                playbackTracker.setContentInfo(content.title, content.series().title, content.videoInfo.streamLengthMills)
            }

            // A start at position zero is saved right away, so a fresh item is recorded as started
            // even before a stop.
            if (position == 0L) {
                videoInteractor.saveProgress(content, position)
            }

            getView()?.onPlaybackStarted()

            baseActivity?.hideLoading()

            // The false flag marks a successful load; onError sends the same event with true.
            SessionManager.track(VideoLoadEvent(false, content.series().title, content.title))

            playbackTracker.track(MediaEventType.Event.Play)
        }

        override fun onSeekRequested(position: Long) {
            updateSkippedCuePoint(this@VideoPresenter.position, position)
        }

        // Called with each progress tick; it feeds both trackers and looks for a due cue point
        // only while no ad break is active.
        override fun onPosition(currentPosition: Long) {
            playingBeforeFocusLoss = true
            if (trackingConfig().progress().isEnabled()) {
                adPlayer?.updatePosition(currentPosition)
            }
            playbackTracker.updatePosition(currentPosition)
            adsTracker.updatePosition(currentPosition)

            if (adsConfig().isEnabled() && currentCuePoint == null) {
                checkCuePoints()
            }
        }

        override fun onPaused(position: Long) {
            baseActivity?.hideLoading()
            playbackTracker.track(MediaEventType.Event.Pause)
            adPlayer?.pause()
        }

        // Local stop bookkeeping is skipped while playing remotely, because the cast session
        // callbacks handle that case.
        override fun onStopped(position: Long) {
            remotePending = true

            if (baseActivity?.playbackLocation != BaseActivity.PlaybackLocation.REMOTE) {
                didBeginPlayback = false

                // Progress is not saved at zero or during an ad break, so an ad position never
                // overwrites the content position.
                if (position > 0L && currentCuePoint == null) {
                    videoInteractor.saveProgress(content, position)
                }

                playbackTracker.track(MediaEventType.Event.Stop)

                app?.authManager()?.saveHistory(content)
            }
        }

        // The error is tracked and shown; a load-failure event is only sent when playback had not
        // begun.
        override fun onError(message: String) {
            baseActivity?.hideLoading()
            playbackTracker.trackError(message)
            showPlaybackError()
            if (!didBeginPlayback) {
                SessionManager.track(VideoLoadEvent(true, content.series().title, content.title))
            }
        }
    }

    /**
     * Receives ad request and load events from AdEventListener; adType is rewritten before each
     * request so that tracking uses the right pre-roll or mid-roll label.
     */
    private val adEventListener = object : AdEventListener {
        override var adType: AdType = AdType.Preroll

        override fun onAdRequested() {
            baseActivity?.showLoading()
            // The previous ad is cleared before the Request event, so the event is not tagged with
            // stale ad details.
            adsTracker.clearAd().track(adType, AdEvent.PlaybackEventType.Request)
        }

        override fun onAdLoadFinished(cuePoint: CuePoint) {
            // The ad player is given the content position at which the ad starts; with no player
            // yet this is 0.
            adPlayer?.onAdLoadFinished(player?.getPosition() ?: 0L)

            AdEventListener.start(cuePoint, player, baseActivity, content, resumePosition)
        }

        // With no ad to show, content starts right away.
        override fun onAdUnavailable() {
            playContent()
        }

        // Content is paused and the view is switched to ad mode with the current cue's marker.
        override fun onAdBreakStarted() {
            player?.pause()
            baseActivity?.hideLoading()
            getView()?.onAdBreakStarted()
            getView()?.showCuePoint(currentCuePoint)
        }
    }

    /**
     * Lets the ad SDK place its views in VideoView and control content and controls around an ad.
     */
    private val adViewListener = object : AdViewListener {
        override fun addAdView(container: ViewGroup?) {
            // A container that already has a parent is not added again, because Android throws
            // when a view with a parent is added to another.
            if (container != null && container.parent == null) {
                getView()?.addView(container)
            }
        }

        override fun removeAdView(container: ViewGroup?) {
            if (container != null) {
                getView()?.removeView(container)
            }
        }

        override fun onAdFinished() {
            stopAd()
        }

        override fun showControls() {
            getView()?.showControls()
        }

        override fun onClose() {
            close()
        }

        override fun pauseContent() {
            player?.pause()
        }

        override fun resumeContent() {
            player?.play()
        }

        override fun hideControls() {
            getView()?.hideControls()
        }

        // The content argument is not used; playContent always plays the presenter's current item.
        override fun onContentReady(content: MediaItem) {
            playContent()
        }
    }

    /**
     * Asks for lasting music-stream focus; onResume resumes playback only when the result is
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    fun requestAudioFocus(): Int {
        return audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    /**
     * On gain, playback resumes unless an ad was paused by onPause; on permanent loss, content
     * pauses only when it had been playing and the app session is not visible. Other changes, such
     * as transient loss, are ignored.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!paused) {
                    resumePlayer()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                if (playingBeforeFocusLoss) {
                    val app = app
                    if (app != null && !app.isVisibleSession()) {
                        player?.pause()
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Tracks one ad pod: podType and count label the pod's ads, and didBegin turns pod completion
     * into leaving the screen.
     */
    private val adPodCallback = object : AdPodCallback {
        var didBegin: Boolean = false
        // Set when the object is created, from the position field's starting value, and refreshed
        // on each pod start.
        var podType: AdType = adTypeAt(position)
        // One-based index of the current ad in the pod; onPodStart resets it to 1, onAdComplete
        // increments it, and onAdStart reports it.
        var count: Int = 1

        override fun onAdExit(adTitle: String) {
            // Once an ad has been exited, finishing the pod leaves the screen instead of returning
            // to content.
            didBegin = true
        }

        // Normally content resumes after the pod; after an ad exit the router goes back instead.
        override fun onPodComplete() {
            adsTracker.track(podType, AdEvent.PlaybackEventType.PodComplete)
            if (!didBegin) {
                playContent()
            } else {
                navigator.router().goBack()
            }
        }

        override fun onPodStart() {
            count = 1
            podType = adTypeAt(position)
            adEventListener.adType = podType
            adsTracker.track(podType, AdEvent.PlaybackEventType.PodStart)
        }

        // A failed ad is tracked and content plays, so an ad error never blocks the video.
        override fun onAdError(adTitle: String) {
            adsTracker.track(podType, AdEvent.PlaybackEventType.Error)
            playContent()
        }

        override fun onAdComplete(adTitle: String) {
            adsTracker.track(podType, AdEvent.PlaybackEventType.Complete).clearAd()
            count++
        }

        // If another cue point is due at the same position, it is played; otherwise the ad break
        // ends and the view leaves ad mode.
        override fun onAdsCompleted() {
            if (!didBegin) {
                if (!maybePlayAd(position)) {
                    baseActivity?.hideLoading()
                    stopAd()
                    getView()?.onAdBreakEnded()
                }
            } else {
                navigator.router().goBack()
            }
        }

        override fun onAdStart(adTitle: String) {
            adsTracker.setAd(adTitle, count).track(podType, AdEvent.PlaybackEventType.Start)
        }

        override fun onAdClicked(adTitle: String) {
        }

        override fun onAdProgress(index: Int, adTitle: String) {
        }
    }

    /**
     * Any position under one second counts as a pre-roll: 999 ms gives 999 / 1000 = 0 and so
     * Preroll, while 1500 ms gives 1 and so Midroll.
     */
    private fun adTypeAt(position: Long): AdType {
        return if (0L == position / 1000L) AdType.Preroll else AdType.Midroll
    }

    override fun createView(context: Context?): VideoView {
        return VideoView(context!!)
    }

    /**
     * Releases the ad player and the content player before navigating back, so neither keeps
     * playing after the screen closes.
     */
    fun close() {
        baseActivity?.hideLoading()
        adPlayer?.release()
        player?.release()
        navigator.router().goBack()
    }

    fun isPlayingAd(): Boolean {
        return currentCuePoint != null
    }

    /**
     * Does nothing when ads are disabled; otherwise it clears both cue points, which ends
     * isPlayingAd, resets the shared ad listener and reports the content position back to the ad
     * player.
     */
    private fun stopAd() {
        if (!adsConfig().isEnabled()) return
        currentCuePoint = null
        pendingCuePoint = null
        AdEventListener.reset()
        adPlayer?.onAdStopped(player?.getPosition() ?: 0L)
    }

    /**
     * Clears any pending seek and ad state, closes the screen, and detaches both trackers from the
     * session; it always returns true.
     */
    override fun handleBack(): Boolean {
        seekTarget = null
        content.resetSession()
        stopAd()
        close()
        playbackTracker.setSession(null)
        adsTracker.setSession(null)
        return true
    }

    /**
     * After an authorization error blocks input, keys return false and are not passed on.
     * Otherwise the view hears about play/pause or navigation before the default handler runs.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyInputBlocked) {
            return false
        }

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> getView()?.onPlayPauseKey()
            else -> getView()?.onNavigationKey()
        }
        return super<KeyEventHandler>.onKeyDown(keyCode, event)
    }

    /**
     * Saves the player position as resumePosition before pausing, so a later load resumes from
     * there; a running ad is paused through AdEventListener and marked with paused.
     */
    override fun onPause(context: Context?) {
        super.onPause(context)

        if (isPlayingAd()) {
            paused = true
            AdEventListener.pause(currentCuePoint)
        }

        player?.let {
            resumePosition = it.getPosition()
            it.pause()
        }
        audioManager.abandonAudioFocus(audioFocusListener)
    }

    /**
     * The player resumes only when audio focus is granted; without focus it stays paused until the
     * focus listener reports a gain.
     */
    override fun onResume(context: Context?) {
        super.onResume(context)

        if (deviceConfig().display().isKeepScreenOnEnabled()) {
            baseActivity?.keepScreenOn()
        }

        if (requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            resumePlayer()
        }
    }

    private fun onNetworkReconnected() {
        resumePlayer()
    }

    /**
     * Outside an ad, a visible session whose content had played just resumes. In every other case
     * paused is cleared, and then either the current ad is resumed or the player seeks to a value
     * derived from its own position.
     */
    private fun resumePlayer() {
        if (!isPlayingAd()) {
            val app = app
            if (app != null && app.isVisibleSession() && playingBeforeFocusLoss) {
                player?.resume()
                return
            }
        }

        paused = false
        if (adsConfig().isEnabled() && isPlayingAd()) {
            AdEventListener.resume(currentCuePoint)
        } else {
            player?.let {
                it.seekTo(it.getPosition() / 1000)
            }
        }
    }

    /**
     * Shows a generic playback error when online and a retryable network error when offline;
     * nothing is shown when app is null.
     */
    private fun showPlaybackError() {
        baseActivity?.hideLoading()
        app?.let {
            if (it.isOnline()) {
                getView()?.showPlaybackError()
            } else {
                getView()?.showRetryableNetworkError()
            }
        }
    }

    /**
     * While still offline, the retry error is shown again after 25 ms; once online, playback
     * resumes.
     */
    override fun onNetworkErrorRetry() {
        app?.let {
            if (!it.isOnline()) {
                Handler().postDelayed(view::showRetryableNetworkError, 25L)
            } else {
                onNetworkReconnected()
            }
        }
    }

    /**
     * Copies the item's caption colours into the global SubtitleDefaults; it runs before the
     * player is created, so the new player can use them.
     */
    private fun applySubtitleSettings() {
        val subtitleSettings: SubtitleSettings? = content.videoInfo.subtitleSettings()
        if (subtitleSettings !== null) {
            SubtitleDefaults.setForeground(subtitleSettings.foreground())
            SubtitleDefaults.setBackground(subtitleSettings.background())
        }
    }

    /**
     * Starts or restarts local playback of content and, when casting is connected, loads it on the
     * receiver as well.
     */
    private fun playContent() {
        val app = app
        if (app != null && app.isVisibleSession()) {
            reportPlaybackState()

            // A player is only built when none exists; loadContent sets player to null so that
            // each new item gets a fresh one.
            if (player == null) {
                applySubtitleSettings()

                if (player == null) {
                    player = Player.create(activity, adPlayer)
                }

                player?.setListener(playbackListener)
                if (adsConfig().isEnabled()) {
                    player?.setAdDelegate(AdEventListener.instance().delegate)
                }

                // The saved captions choice is applied once it loads; a null result leaves
                // captions as they are.
                videoInteractor.loadCaptionsState { _, enabled ->
                    if (enabled != null) {
                        setCaptionState(enabled)
                    }
                }
            }

            // A new UUID for every load marks each playback attempt as distinct.
            content.uuid = UUID.randomUUID()

            player?.load(content, resumePosition, true)

            // The pending seek is applied after load and then consumed. Without stitched ads,
            // position also moves to the target so that later cue checks start from there.
            seekTarget?.let {
                if (!adsConfig().isStitchedAds()) {
                    seekTarget?.let { target ->
                        position = target
                    }
                }

                player?.seekTo(TimeConverter.millisToSeconds(it))

                seekTarget = null
            }

            getView()?.bindPlayer(player?.exoPlayer(), content)

            baseActivity?.showLoading()
        } else { //Running in background
            player?.play()
        }

        if (castConfig().isEnabled()) {
            if (baseActivity?.castSession !== null) {
                baseActivity?.let {
                    val session: Session? = it.castSession
                    if (session !== null) {
                        if (session.isConnected) {
                            loadRemoteMedia(resumePosition, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * TV devices that require authorization use device authorization; every other case goes
     * through SubscribeContentAction.
     */
    fun requestVideoAuthorization() {
        if (authConfig().requiresAuthorization()) {
            if (DeviceTypeChecker.isTvDevice(app?.applicationContext!!)) {
                subscribe(LoadContentAction())
                return
            }
        }
        subscribe(SubscribeContentAction())
    }

    /**
     * Requires a valid video URL, otherwise an error is shown. A positive resumePosition becomes
     * seekTarget, and with ads enabled a pre-roll at 0 is tried first; content only starts here
     * when no pre-roll began.
     */
    private fun startPlayback() {
        if (URLUtil.isValidUrl(content.videoInfo.url)) {
            if (0L < resumePosition) {
                seekTarget = resumePosition
            }

            if (adsConfig().isEnabled()) {
                AdEventListener.setViewListener(adViewListener)
                AdEventListener.setPodCallback(adPodCallback)
                AdEventListener.setEventListener(adEventListener)

                getView()?.setAdMarkers(content)
                if (maybePlayAd(0, true))
                    return
                playContent()
            } else {
                playContent()
            }
        } else {
            showPlaybackError()
        }
    }

    /**
     * @param currentPosition Current playback position
     * @param initialFill If true, start the ad pod as well
     */
    private fun maybePlayAd(currentPosition: Long, initialFill: Boolean = false): Boolean {
        // Returns true only when an ad pod was started at the cue point found at currentPosition.
        val cuePoint: CuePoint? = content.findCuePointAt(currentPosition)

        if (cuePoint !== null) {
            // When the cue's ads have all played, on TV or with no ad running, the pod is closed
            // at once and the cue is marked skipped, so content continues without a replay.
            if (cuePoint.playedCount >= cuePoint.adCount && (DeviceTypeChecker.isTvDevice(activity) || !isPlayingAd())) {
                adPodCallback.onPodComplete()
                cuePoint.isSkipped = true
                return false
            }

            if (initialFill) {
                adPodCallback.onPodStart()
            }

            adPodCallback.onAdStart("")

            playAdAt(currentPosition, cuePoint)

            return true
        }

        return false
    }

    /**
     * Runs on position updates while no ad is playing. A cue skipped by a seek takes priority;
     * otherwise a cue point under the current position starts its pod.
     */
    private fun checkCuePoints() {
        position = player?.getPosition() ?: 0L

        // pendingCuePoint is not cleared here; stopAd clears it when the ad break ends.
        if (pendingCuePoint !== null) {
            val skippedCuePoint = pendingCuePoint
            adPodCallback.onPodStart()
            adPodCallback.onAdStart("")
            currentCuePoint = skippedCuePoint
            playAdAt(TimeConverter.secondsToMillis(skippedCuePoint!!.time), skippedCuePoint)
            return
        }

        player?.let {
            val currentCuePoint = content.findCuePointAt(it.getPosition())
            if (currentCuePoint !== null && this.currentCuePoint === null) {
                this.currentCuePoint = currentCuePoint
                // After this break, playback should continue from the cue's end, so seekTarget is
                // set there before the ad starts.
                seekTarget = TimeConverter.secondsToMillis(currentCuePoint.endTime)
                adPodCallback.onPodStart()
                adPodCallback.onAdStart("")
                playAdAt(TimeConverter.secondsToMillis(currentCuePoint.time), currentCuePoint)
            }
        }
    }

    /**
     * Records at most one skipped cue point at a time; a seek while one is pending changes
     * nothing.
     */
    private fun updateSkippedCuePoint(prevPosition: Long, position: Long) {
        if (pendingCuePoint !== null) return

        val cuePoint = content.findCuePointBetween(prevPosition, position)

        if (null != cuePoint) {
            val start = TimeConverter.secondsToMillis(cuePoint.time)
            val end = TimeConverter.secondsToMillis(cuePoint.endTime)

            // Seek past the skipped cue point once its ads have played
            seekTarget = if (start > position || end < position) {
                position
            } else {
                TimeConverter.secondsToMillis(cuePoint.endTime + 1L)
            }
            pendingCuePoint = cuePoint
        }
    }

    /**
     * Progress is saved at the ad's time position before the break, then cue state, position, ad
     * type and tracker position are set so that later callbacks see this break.
     */
    private fun playAdAt(timePosition: Long, cuePoint: CuePoint) {
        if (!adsConfig().isEnabled()) return

        videoInteractor.saveProgress(content, timePosition)

        currentCuePoint = cuePoint
        position = timePosition

        val type = adTypeAt(timePosition)
        adEventListener.adType = type
        adsTracker.updatePosition(timePosition)
        AdEventListener.reset()
        // The request goes to the app's one ad player, made here when content has not made it yet.
        AdEventListener.adPlayer = adPlayer
        AdEventListener.playAd(type, cuePoint)
    }

    /**
     * Items that require authorization need a signed-in user, otherwise a login prompt closes the
     * screen and routes to device linking or sign-in. Without per-item authorization, the global
     * setting only adds a request for users who are already signed in.
     */
    private fun authorizeAndPlay() {
        if (content.videoInfo.isAuthRequired()) {
            if (authManager !== null && authManager?.isAuthenticated() ?: false) {
                requestVideoAuthorization()
            } else {
                showLoginRequired {
                    this@VideoPresenter.close()

                    val isAuthenticated = authManager?.isAuthenticated() ?: false

                    // Device linking is offered only when it is enabled and the user is still not
                    // signed in after the prompt.
                    if (authConfig().isDeviceLinkingEnabled() && !isAuthenticated) {
                        navigator.goTo(DeviceLinkingScreen())
                    } else {
                        navigator.goToSignIn()
                    }
                }
            }
        } else if (authConfig().requiresAuthorization()) {
            if (authManager !== null && authManager?.isAuthenticated() ?: false) {
                requestVideoAuthorization()
            } else {
                startPlayback()
            }
        } else {
            startPlayback()
        }
    }

    /**
     * Releases and forgets the current player so that playContent builds a new one, and starts the
     * new item from the beginning.
     */
    private fun loadContent(content: MediaItem) {
        player?.release()
        player = null
        this.content = content
        resumePosition = 0L
        subscribe { loadVideo() }
    }

    /**
     * Fetches video info for content; the item plays even if no new info comes back. Trackers, ad
     * type and position are reset first, and a connected cast session takes the item instead of
     * local authorization.
     */
    private fun loadVideo(): Subscription {
        return videoInteractor.loadVideoInfo(content) { _, videoInfo ->
            if (videoInfo != null) {
                content.videoInfo = videoInfo
            }
            videoInteractor.setContent(content)
            adsTracker.updatePosition(0L)
            reportPlaybackState()
            playbackTracker.setContent(content)
            adsTracker.setContent(content)
            adEventListener.adType = AdType.Preroll
            position = 0L
            if (castConfig().isEnabled()) {
                val session: Session? = baseActivity?.castContext?.sessionManager?.currentCastSession
                if (session != null && session.isConnected) {
                    loadRemoteMedia(resumePosition, true)
                    return@loadVideoInfo
                }
            }
            authorizeAndPlay()
        }
    }

    /**
     * Shuffles the first item's episode list in place and restarts from that item; this changes
     * the series object that initialContent shares.
     */
    private fun shuffleEpisodes() {
        initialContent.series().episodes = initialContent.series().episodes.shuffled()
        content = initialContent
    }

    /**
     * Does nothing without a cast session or remote media client. It installs one status callback
     * in place of any earlier one, then loads the item remotely and marks playback as remote.
     */
    private fun loadRemoteMedia(position: Long, autoPlay: Boolean) {
        if (baseActivity?.castSession === null) {
            return
        }

        baseActivity?.let {
            it.castSession?.let {
                val session: CastSession = it
                val remoteMediaClient: RemoteMediaClient = session.remoteMediaClient ?: return
                val callback: RemoteMediaClient.Callback = (object : RemoteMediaClient.Callback() {
                    override fun onStatusUpdated() {
                        val status: MediaStatus? = remoteMediaClient.mediaStatus
                        val reason: Int? = status?.idleReason

                        // When the remote item finishes, completion is tracked, the tracker's
                        // content is cleared, and the callback and cast listeners are detached.
                        if (reason == MediaStatus.IDLE_REASON_FINISHED) {
                            playbackTracker.track(MediaEventType.Event.Complete)
                            playbackTracker.setContent(null)

                            remoteMediaClient.unregisterCallback(this)
                            this@VideoPresenter.detachCastListeners()

                        } else if (reason == MediaStatus.IDLE_REASON_CANCELED || reason == MediaStatus.IDLE_REASON_INTERRUPTED) {
                            // When the tracker follows other content, it is switched to this item
                            // just long enough to save progress and send Stop, then switched back.
                            val trackedContent: MediaItem? = playbackTracker.currentContent()

                            if (playbackTracker.currentContent() != content) {
                                playbackTracker.setContent(content)

                                if (remotePosition > 0L) {
                                    videoInteractor.saveProgress(content, remotePosition)
                                }

                                playbackTracker.track(MediaEventType.Event.Stop)
                                remoteMediaClient.unregisterCallback(this)
                                detachCastListeners()
                                playbackTracker.setContent(trackedContent)
                            }

                        } else if (reason == MediaStatus.IDLE_REASON_ERROR) {
                            playbackTracker.trackError("Cast MediaStatus Error: 4")
                            remoteMediaClient.unregisterCallback(this)
                            this@VideoPresenter.detachCastListeners()
                        }

                        // After a finished or failed remote playback, the main activity is started
                        // and this screen closes.
                        if (baseActivity != null && (reason == MediaStatus.IDLE_REASON_FINISHED || reason == MediaStatus.IDLE_REASON_ERROR)) {
                            // Go back to the main activity
                            val mainIntent = Intent(baseActivity as Context, MainActivity::class.java)
                            ContextCompat.startActivity(baseActivity as Context, mainIntent, null)
                            close()
                        }
                    }

                    override fun onMetadataUpdated() { /* no-op */
                    }

                    override fun onQueueStatusUpdated() { /* no-op */
                    }

                    override fun onPreloadStatusUpdated() { /* no-op */
                    }

                    override fun onSendingRemoteMediaRequest() { /* no-op */
                    }

                    override fun onAdBreakStatusUpdated() {
                        val status: MediaStatus? = remoteMediaClient.mediaStatus
                        // A remote position above zero means content has already played, so the
                        // break is a mid-roll.
                        val midroll: Boolean = 0L < remotePosition
                        val type: AdType = if (midroll) AdType.Midroll else AdType.Preroll

                        if (status !== null && status.isPlayingAd) {
                            val info: AdBreakStatus? = status.adBreakStatus
                            // Track different preroll/midroll ping type
                            if (info !== null && info.currentBreakTimeInMs == 0L) {
                                if (type === AdType.Preroll) {
                                    playbackTracker.track(MediaEventType.Event.Play)
                                } else {
                                    adsTracker.track(type, AdEvent.PlaybackEventType.PodStart)
                                    adsTracker.track(type, AdEvent.PlaybackEventType.Start)
                                }
                            }
                        } else if (status !== null && status.playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                            adsTracker.track(type, AdEvent.PlaybackEventType.Complete)
                            adsTracker.track(type, AdEvent.PlaybackEventType.PodComplete)
                        }
                    }
                })

                // Unregistering the earlier callback and removing the progress listener before
                // adding them again keeps each registered only once; progress updates arrive every
                // 1000 ms.
                remoteCallback?.let { remoteMediaClient.unregisterCallback(it) }
                remoteCallback = callback
                remoteMediaClient.registerCallback(callback)
                remoteMediaClient.removeProgressListener(progressListener)
                remoteMediaClient.addProgressListener(progressListener, 1000L)
                remoteMediaClient.load(buildMediaInfo(position), buildMediaLoadOptions(autoPlay, position))
                baseActivity?.playbackLocation = BaseActivity.PlaybackLocation.REMOTE
            }
        }
    }

    /**
     * Builds the cast MediaInfo from the activity's current content, which is set to content
     * first. With ads enabled, the start position is stored on the video info and a refresh of
     * that info is requested.
     */
    private fun buildMediaInfo(position: Long): MediaInfo {
        val movieMetaData = MediaMetadata()
        if (adsConfig().isEnabled()) {
            content.videoInfo.startPosition = position

            videoInteractor.refreshVideoInfo(content) { _, videoInfo ->
                if (videoInfo != null) {
                    content.videoInfo = videoInfo
                }
            }
        }
        // Later fields are read back from the activity, so they describe exactly the item just
        // stored there.
        baseActivity?.setCurrentContent(content)
        movieMetaData.putString(MediaMetadata.KEY_TITLE, baseActivity?.currentContent()?.title)
        movieMetaData.putString(MediaMetadata.KEY_SUBTITLE, baseActivity?.currentContent()?.subtitle)
        movieMetaData.addImage(WebImage(Uri.parse(baseActivity?.currentContent()?.cellThumbnail)))
        return MediaInfo.Builder(baseActivity?.currentContent()?.videoInfo?.url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(baseActivity?.currentContent()?.videoInfo?.mimeType())
            .setMetadata(movieMetaData)
            .setStreamDuration(baseActivity?.currentContent()?.videoInfo?.streamLengthMills ?: 0L)
            .setAdBreakClips(baseActivity?.currentContent()?.videoInfo?.adBreakClips())
            .setAdBreaks(baseActivity?.currentContent()?.videoInfo?.adBreaks())
            .build()
    }

    /**
     * Example with stitched ads: for a current cue converted to 30000..60000 ms, a position of
     * 45000 starts the receiver at 30000, so the break plays in full, while 70000 is kept.
     */
    private fun buildMediaLoadOptions(playWhenReady: Boolean, position: Long): MediaLoadOptions {
        var seekTo = position

        // Start the remote playback at the beginning of the current ad break
        if (adsConfig().isStitchedAds()) {
            val cuePoint: CuePoint? = currentCuePoint
            if (cuePoint !== null) {
                val start: Long = TimeConverter.secondsToMillis(cuePoint.time)
                val end: Long = TimeConverter.secondsToMillis(cuePoint.endTime)

                if (start <= position && end >= position) {
                    seekTo = start
                }
            }
        }

        return MediaLoadOptions.Builder()
            .setAutoplay(playWhenReady)
            .setPlayPosition(seekTo)
            .build()
    }

    private fun detachCastListeners() {
        // Detach the progress listener and cast listeners
        baseActivity?.let {
            it.castSession?.remoteMediaClient?.removeProgressListener(progressListener)
            it.castContext.sessionManager?.removeSessionManagerListener(it.sessionManagerListener, CastSession::class.java)
        }
    }

    /**
     * Sends title, series title, stream length and the start position to the analytics tracker.
     */
    private fun reportPlaybackState() {
        playbackTracker.setContentInfo(content.title, content.series().title, content.videoInfo.streamLengthMills)
        playbackTracker.setStartPosition(resumePosition)
    }

    /**
     * The captions state is applied only after the save callback runs, and that call ignores the
     * save result.
     */
    override fun updateCaptionsState(state: Boolean) {
        videoInteractor.saveCaptionsState(state) { _, _ ->
            setCaptionState(state)
        }
    }

    /**
     * Keeps the tracker, player and view in step for captions.
     */
    private fun setCaptionState(enabled: Boolean) {
        playbackTracker.setCaptionsEnabled(enabled)
        player?.setClosedCaptionsEnabled(enabled)
        getView()?.setClosedCaptionsEnabled(enabled)
    }

    /**
     * Removes the activity's previous session listener before replacing it, so only one set of
     * callbacks reacts to cast sessions.
     */
    private fun setupCastListener() {
        baseActivity?.let {
            it.castContext.sessionManager?.removeSessionManagerListener(it.sessionManagerListener, CastSession::class.java)
        }

        baseActivity?.sessionManagerListener = object : SessionManagerListener<CastSession> {
            override fun onSessionEnding(session: CastSession) {

            }

            override fun onSessionStarting(session: CastSession) {

            }

            override fun onSessionResuming(session: CastSession, sessionId: String) {

            }

            // Returns playback to local, saves any remote progress, and sends the owed stop
            // through onStopped. The location must be LOCAL first, because onStopped skips its
            // bookkeeping while remote.
            private fun onApplicationDisconnected() {
                baseActivity?.let {
                    it.playbackState = BaseActivity.PlaybackState.IDLE
                    it.playbackLocation = BaseActivity.PlaybackLocation.LOCAL
                }
                if (remotePosition > 0L) {
                    videoInteractor.saveProgress(content, remotePosition)
                }

                if (remotePending && playbackTracker.currentContent() == content) {
                    playbackListener.onStopped(remotePosition)
                    remotePending = false
                }

                detachCastListeners()
            }

            override fun onSessionStarted(session: CastSession, sessionId: String) {
                onApplicationConnected(session)
            }

            override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
                onApplicationConnected(session)
            }

            override fun onSessionEnded(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionSuspended(session: CastSession, reason: Int) {
            }

            override fun onSessionStartFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            override fun onSessionResumeFailed(session: CastSession, error: Int) {
                onApplicationDisconnected()
            }

            // Stores the new session and moves playback to the receiver from the local player's
            // position, or 0 without a player.
            private fun onApplicationConnected(castSession: CastSession) {
                baseActivity?.castSession = castSession
                loadRemoteMedia(player?.getPosition() ?: 0L, true)
            }
        }
    }

    private fun setupCallbacks() {
        // Register the ad listeners when ads are enabled
        if (adsConfig().isEnabled()) {
            AdEventListener.setViewListener(adViewListener)
            AdEventListener.setPodCallback(adPodCallback)
            AdEventListener.setEventListener(adEventListener)
            getView().setAdMarkers(content)
        }
    }

    /**
     * Sets up the screen before the first load: shuffle, tracker content, loading indicator, cast
     * listeners, ad callbacks, view listener and audio manager, then loadVideo starts the chain
     * towards authorization and playback.
     */
    override fun onSubscribe(context: Context?) {
        super.onSubscribe(context)

        baseActivity?.keepScreenOn()

        if (playlistConfig().isAutoplayNextEnabled() && content.isShuffled()) {
            shuffleEpisodes()
        }

        playbackTracker.setContent(content)
        adsTracker.setContent(content)

        baseActivity?.showLoading()

        if (castConfig().isEnabled()) {
            // The session listener is created before it is registered, so
            // addSessionManagerListener receives the new object.
            setupCastListener()
            baseActivity?.let {
                it.castContext = CastContext.getSharedInstance(it.applicationContext)
                it.castSession = baseActivity?.castContext?.sessionManager?.currentCastSession
                it.castContext.sessionManager?.addSessionManagerListener(it.sessionManagerListener, CastSession::class.java)
            }
        }

        setupCallbacks()
        // The view's retry button and captions switch report to this presenter.
        getView()?.listener = this

        audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        subscribe { loadVideo() }
    }

    /**
     * Pauses ads and hides controls when leaving. Keep-screen-on is cleared here only on non-TV
     * devices when that setting is enabled.
     */
    override fun onUnsubscribe(context: Context?) {
        super.onUnsubscribe(context)

        adPlayer?.pause()

        getView()?.hideControls()

        if (deviceConfig().display().isKeepScreenOnEnabled()) {
            if (!DeviceTypeChecker.isTvDevice(context!!)) {
                baseActivity?.clearKeepScreenOn()
            }
        }
    }

    override fun shouldShowActionBar(): Boolean {
        return false
    }

    /**
     * Authorizes the item for this device. On failure key input is blocked and an error is shown;
     * on success any new video info is kept and playback starts.
     */
    private inner class LoadContentAction : Function0<Subscription?> {
        override fun invoke(): Subscription? {
            return videoInteractor.authorizeVideoOnDevice(content,
                object : (Throwable?, VideoInfo?) -> Unit {
                    override fun invoke(throwable: Throwable?, videoInfo: VideoInfo?) {
                        if (throwable != null) {
                            baseActivity?.hideLoading()
                            keyInputBlocked = true
                            showError(errorMessage(throwable), errorDismissAction())
                            return
                        } else {
                            if (videoInfo != null) {
                                content.videoInfo = videoInfo
                            }

                            startPlayback()
                        }
                    }
                })
        }
    }

    /**
     * Same flow as LoadContentAction, but through the subscription authorization call used for
     * non-TV devices and items without device authorization.
     */
    private inner class SubscribeContentAction : Function0<Subscription?> {
        override fun invoke(): Subscription? {
            return videoInteractor.authorizeVideo(content, object : (Throwable?, VideoInfo?) -> Unit {
                override fun invoke(throwable: Throwable?, videoInfo: VideoInfo?) {
                    if (throwable != null) {
                        baseActivity?.hideLoading()
                        keyInputBlocked = true
                        showError(errorMessage(throwable), errorDismissAction())
                        return
                    }

                    if (videoInfo !== null) {
                        content.videoInfo = videoInfo
                    }

                    startPlayback()
                }
            })
        }
    }
}
