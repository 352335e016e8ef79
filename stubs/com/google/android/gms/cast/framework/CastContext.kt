/*
 * Stand-in for the Google Cast framework's CastContext, sessions and session manager: one shared
 * context per process holding the cast state and its listeners. No device is ever found; the
 * state changes only through setCastState, and a session exists only between startSession and
 * endSession, which stand for the framework seeing a device come, connect or go.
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
        /**
         * No checks here; Cast's getSharedInstance throws when called off the main thread or when
         * the manifest names no OptionsProvider.
         */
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

open class Session {
    var isConnected: Boolean = false
        internal set
}

class CastSession : Session() {
    val remoteMediaClient: com.google.android.gms.cast.framework.media.RemoteMediaClient =
        com.google.android.gms.cast.framework.media.RemoteMediaClient()
}

class SessionManager {
    private val listeners = mutableListOf<SessionManagerListener<CastSession>>()

    /** The connected session, or null while no device is connected. */
    var currentCastSession: CastSession? = null
        private set

    fun addSessionManagerListener(listener: SessionManagerListener<CastSession>?, type: Class<CastSession>) {
        // A null listener is skipped here, where Cast rejects null with an exception.
        listener?.let { listeners.add(it) }
    }

    fun removeSessionManagerListener(listener: SessionManagerListener<CastSession>?, type: Class<CastSession>) {
        listeners.remove(listener)
    }

    /** A device was picked: a connected session starts and the listeners hear of it. */
    fun startSession(): CastSession {
        val session = CastSession()
        listeners.toList().forEach { it.onSessionStarting(session) }
        session.isConnected = true
        currentCastSession = session
        listeners.toList().forEach { it.onSessionStarted(session, session.hashCode().toString()) }
        return session
    }

    /** The device went away: the session ends. */
    fun endSession() {
        val session = currentCastSession ?: return
        listeners.toList().forEach { it.onSessionEnding(session) }
        session.isConnected = false
        currentCastSession = null
        listeners.toList().forEach { it.onSessionEnded(session, 0) }
    }
}

interface SessionManagerListener<T : Session> {
    fun onSessionStarting(session: T)
    fun onSessionStarted(session: T, sessionId: String)
    fun onSessionStartFailed(session: T, error: Int)
    fun onSessionEnding(session: T)
    fun onSessionEnded(session: T, error: Int)
    fun onSessionResuming(session: T, sessionId: String)
    fun onSessionResumed(session: T, wasSuspended: Boolean)
    fun onSessionResumeFailed(session: T, error: Int)
    fun onSessionSuspended(session: T, reason: Int)
}
