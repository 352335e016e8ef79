/*
 * Holds one process-wide state string. setState stores whatever string it gets, so currentState
 * equals connectedState() or disconnectedState() only when callers pass those.
 */
package app.common.core.cast

/**
 * The last cast state the app has seen, and the analytics actions for its changes. It starts
 * disconnected: no device is connected when the app starts.
 */
object CastStateStore {
    private const val CONNECTED = "connected"
    private const val DISCONNECTED = "disconnected"

    private var state = DISCONNECTED

    fun connectedState(): String = CONNECTED
    fun disconnectedState(): String = DISCONNECTED
    fun connectedAction(): String = "Cast Connected"
    fun disconnectedAction(): String = "Cast Disconnected"

    fun currentState(): String = state

    fun setState(newState: String) {
        state = newState
    }
}
