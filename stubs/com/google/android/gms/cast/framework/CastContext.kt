/*
 * Stand-in for the Google Cast framework's CastContext: one shared context per process holding
 * the cast state and its listeners. No device is ever found; the state changes only through
 * setCastState, which stands for the framework seeing a device come, connect or go.
 */
package com.google.android.gms.cast.framework

import android.content.Context

class CastContext private constructor() {
    val sessionManager = SessionManager()
    private val listeners = mutableListOf<CastStateListener>()
    var castState: Int = CastState.NO_DEVICES_AVAILABLE
        private set

    fun addCastStateListener(listener: CastStateListener) { listeners.add(listener) }
    fun removeCastStateListener(listener: CastStateListener) { listeners.remove(listener) }

    /** The framework's report of a new state: every listener hears it. */
    fun setCastState(state: Int) {
        castState = state
        listeners.toList().forEach { it.onCastStateChanged(state) }
    }

    companion object {
        private var shared: CastContext? = null
        @JvmStatic fun getSharedInstance(context: Context): CastContext = shared ?: CastContext().also { shared = it }
    }
}

object CastState {
    const val NO_DEVICES_AVAILABLE = 1
    const val NOT_CONNECTED = 2
    const val CONNECTING = 3
    const val CONNECTED = 4
}

fun interface CastStateListener {
    fun onCastStateChanged(newState: Int)
}

open class Session

class CastSession : Session()

class SessionManager {
    /** No device connects to the stand-in, so there is no session. */
    val currentCastSession: CastSession? get() = null
}

interface SessionManagerListener<T : Session>
