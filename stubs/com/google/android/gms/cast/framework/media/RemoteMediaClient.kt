/*
 * Stand-in for the Cast framework's RemoteMediaClient: load() hands the item to the (stand-in)
 * receiver, which starts playing it at the requested position; callbacks hear the new status and
 * progress listeners the position. finish() stands for the receiver reaching the item's end.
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

    interface ProgressListener {
        fun onProgressUpdated(progressMs: Long, durationMs: Long)
    }

    private val callbacks = mutableListOf<Callback>()
    private val progressListeners = mutableListOf<ProgressListener>()

    var mediaInfo: MediaInfo? = null
        private set
    var mediaStatus: MediaStatus? = null
        private set

    fun registerCallback(callback: Callback) { callbacks.add(callback) }
    fun unregisterCallback(callback: Callback) { callbacks.remove(callback) }
    /**
     * periodMs is ignored and listeners hear only the one update made in load(); Cast calls them
     * every periodMs while playing.
     */
    fun addProgressListener(listener: ProgressListener, periodMs: Long) { progressListeners.add(listener) }
    fun removeProgressListener(listener: ProgressListener) { progressListeners.remove(listener) }

    /**
     * Nothing is checked and nothing is returned; Cast's load must run on the main thread and
     * returns a PendingResult.
     */
    fun load(info: MediaInfo, options: MediaLoadOptions) {
        callbacks.toList().forEach { it.onSendingRemoteMediaRequest() }
        mediaInfo = info
        mediaStatus = MediaStatus(if (options.autoplay) MediaStatus.PLAYER_STATE_PLAYING else MediaStatus.PLAYER_STATE_PAUSED)
        callbacks.toList().forEach { it.onMetadataUpdated(); it.onStatusUpdated() }
        progressListeners.toList().forEach { it.onProgressUpdated(options.playPosition, info.streamDuration) }
    }

    /** The receiver reached the end of the item: callbacks hear the idle, finished status. */
    fun finish() {
        mediaStatus = MediaStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED)
        callbacks.toList().forEach { it.onStatusUpdated() }
    }
}
