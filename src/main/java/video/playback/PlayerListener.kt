package video.playback

/**
 * What the player reports while it plays an item: buffering, start, position ticks, pauses, seeks,
 * stops, the end of the item (a request to play the next one), ads it plays itself, and errors.
 */
interface PlaybackListener {
    fun onBuffered(position: Long)

    fun onPlayStarted(position: Long)

    fun onPosition(currentPosition: Long)

    fun onPaused(position: Long)

    fun onSeekRequested(position: Long)

    fun onStopped(position: Long)

    fun onPlayRequested()

    fun onAdStarted()

    fun onAdStopped()

    fun onError(message: String)
}
