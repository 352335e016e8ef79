/*
 * Wraps Toast.makeText with the view's own context and the short duration.
 */
package app.client.core.support.view

import android.view.View
import android.widget.Toast

/** Shows a short message over the screen this view is on. */
fun View.showMessage(message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
