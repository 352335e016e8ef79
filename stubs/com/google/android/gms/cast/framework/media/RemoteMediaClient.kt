/*
 * Stand-in for the Cast framework's remote media client: the cast device's player. load() is the
 * device taking the item (kept in loaded/loadOptions, playing from the asked position); the
 * device's later reports reach the callbacks through reportStatus, and its progress through
 * reportProgress.
 */
package com.google.android.gms.cast.framework.media

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaStatus

class RemoteMediaClient {
    abstract class Callback {
        open fun onStatusUpdated() {}
        open fun onMetadataUpdated() {}
        open fun onQueueStatusUpdated() {}
        open fun onPreloadStatusUpdated() {}
        open fun onSendingRemoteMediaRequest() {}
        open fun onAdBreakStatusUpdated() {}
    }

    fun interface ProgressListener {
        fun onProgressUpdated(progressMs: Long, durationMs: Long)
    }

    private val callbacks = mutableListOf<Callback>()
    private val progressListeners = mutableListOf<ProgressListener>()

    var mediaStatus: MediaStatus? = null
        private set
    var loaded: MediaInfo? = null
        private set
    var loadOptions: MediaLoadOptions? = null
        private set

    fun registerCallback(callback: Callback) { callbacks.add(callback) }
    fun unregisterCallback(callback: Callback) { callbacks.remove(callback) }
    fun addProgressListener(listener: ProgressListener, periodMs: Long) { progressListeners.add(listener) }
    fun removeProgressListener(listener: ProgressListener) { progressListeners.remove(listener) }

    fun load(info: MediaInfo, options: MediaLoadOptions) {
        loaded = info
        loadOptions = options
        mediaStatus = MediaStatus(if (options.autoplay) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED)
    }

    /** The device reports a new status (its idle reason, ad break): the callbacks hear it. */
    fun reportStatus(status: MediaStatus) {
        mediaStatus = status
        callbacks.toList().forEach { if (status.isPlayingAd || status.adBreakStatus != null) it.onAdBreakStatusUpdated() else it.onStatusUpdated() }
    }

    fun reportProgress(progressMs: Long) {
        progressListeners.toList().forEach { it.onProgressUpdated(progressMs, loaded?.streamDuration ?: 0L) }
    }
}
