/*
 * Contract for a player overlay covering loading, controls, the end card, track selection and
 * caption state. The mini-controls, live-countdown and confirm-play-live members do nothing unless
 * an implementer overrides them.
 */
package q.a.d.r.p.overlay

import f.f.a.b.f1
import app.content.model.Guide

interface PlayerOverlayView {

	val closedCaptionsEnabled: Boolean

	fun showLoading()
	fun hideLoading()
	fun showGuide(video: Guide)
	fun showPlayerControls()
	/**
	 * Animates by default; callers pass false to hide the controls immediately.
	 */
	fun hidePlayerControls(animate: Boolean = true)
	fun setMiniControlsVisible(isVisible: Boolean) {

	}
	fun showEndCard()
	fun hideEndCard()
	fun setStartIndex(position: Int)
	fun showTrackSelection(trackSelector: f1?, video: Guide)

	fun showLiveCountdown(timeLeft: Long, liveMessage: String, onFinishCountDownAction: () -> Unit) {

	}

	fun showConfirmPlayLive(liveMessage: String, onConfirmPlayLiveAction: () -> Unit) {

	}

	fun setClosedCaptionsEnabled(enabled: Boolean)
}
