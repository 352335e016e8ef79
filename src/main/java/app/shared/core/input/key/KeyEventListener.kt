/*
 * Screens override only the callbacks they need; returning true marks the key as consumed.
 */
package app.shared.core.input.key

import android.view.KeyEvent

/**
 * A screen that takes remote key presses; by default it leaves every key unhandled.
 */
interface KeyEventListener {

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean = false
}
