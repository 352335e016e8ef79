/*
 * Receives the flags that views pass through SystemUiRequester and applies them.
 */
package app.core.ui.base.requesters.systemui

/**
 * A host (usually the activity) that applies system UI visibility flags for its views.
 */
interface SystemUiVisibilityRequestDelegate {

    fun requestSystemUiVisibility(flags: Int)
}
