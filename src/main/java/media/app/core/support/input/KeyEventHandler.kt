/*
 * Lets a screen handle key presses first; the default handles none.
 */
package media.app.core.support.input

import android.view.KeyEvent

/**
 * A screen that sees key presses before the activity; returning false leaves the key unhandled.
 */
interface KeyEventHandler {
    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false
}
