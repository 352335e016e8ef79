package q.a.d.r.p.playback

interface PlaybackListener {

	/**
	 * Implementations receive this with no error details, so the retry decision rests with them.
	 */
	fun onNetworkErrorRetry()

	fun forcedHideMenuNavigation()

	fun updateCaptionsState(enabled: Boolean)

}
