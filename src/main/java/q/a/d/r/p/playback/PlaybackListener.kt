package q.a.d.r.p.playback

interface PlaybackListener {

	/**
	 * Implementations receive this with no error details, so the retry decision rests with them.
	 */
	fun onNetworkErrorRetry() {}

	fun forcedHideMenuNavigation() {}

	fun updateCaptionsState(enabled: Boolean) {}

	// What the player reports while it plays an item: buffering, start, position ticks, pauses,
	// seeks, stops, the end of the item (a request to play the next one), its own ads, errors.
	fun onBuffered(position: Long) {}

	fun onPlayStarted(position: Long) {}

	fun onPosition(currentPosition: Long) {}

	fun onPaused(position: Long) {}

	fun onSeekRequested(position: Long) {}

	fun onStopped(position: Long) {}

	fun onPlayRequested() {}

	fun onAdStarted() {}

	fun onAdStopped() {}

	fun onError(message: String) {}

}
