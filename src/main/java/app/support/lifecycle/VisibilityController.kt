/*
 * Implementers hold the current Visibility and react to both transitions.
 */
package app.support.lifecycle

import app.support.Visibility

/** Told when the app's activities come to the foreground or all leave it. */
interface VisibilityController {
    var visibility: Visibility
    fun onBackgrounded()
    fun onForegrounded()
}
