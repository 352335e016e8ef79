package lib.core.main.data.domain

import android.view.KeyEvent

/**
 * A key pressed on the remote, posted on the EventBus for the screen shown.
 */
class KeyPressEvent(val keyCode: Int, val event: KeyEvent?)
