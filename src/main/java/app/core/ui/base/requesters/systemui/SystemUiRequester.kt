/*
 * Lets a view forward visibility flags to a host delegate through a default method, so
 * implementers only supply the delegate.
 */
package app.core.ui.base.requesters.systemui

/**
 * A view that asks its host for system UI visibility changes.
 */
interface SystemUiRequester {

    val systemUiVisibilityRequestDelegate: SystemUiVisibilityRequestDelegate?

    /**
     * Does nothing when the host takes no requests.
     */
    fun requestSystemUiVisibility(flags: Int) {
        systemUiVisibilityRequestDelegate?.requestSystemUiVisibility(flags)
    }
}
