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

/** A connection to a cast device; connected while the device plays for this app. */
open class Session(val sessionId: String = "") {
    var isConnected: Boolean = false
        internal set
}

/** A session with a device that plays media: its remote media client. */
class CastSession(sessionId: String = "") : Session(sessionId) {
    val remoteMediaClient: com.google.android.gms.cast.framework.media.RemoteMediaClient? =
        com.google.android.gms.cast.framework.media.RemoteMediaClient()
}

/**
 * The framework's sessions: startSession and endCurrentSession stand for a device connecting (from
 * the cast button) and the connection ending; listeners hear both.
 */
class SessionManager {
    private val listeners = mutableListOf<SessionManagerListener<CastSession>>()

    var currentCastSession: CastSession? = null
        private set

    @Suppress("UNCHECKED_CAST")
    fun <T : Session> addSessionManagerListener(listener: SessionManagerListener<T>?, type: Class<T>) {
        listener?.let { listeners.add(it as SessionManagerListener<CastSession>) }
    }

    fun <T : Session> removeSessionManagerListener(listener: SessionManagerListener<T>?, type: Class<T>) {
        listeners.remove(listener as Any?)
    }

    fun startSession(session: CastSession) {
        listeners.toList().forEach { it.onSessionStarting(session) }
        session.isConnected = true
        currentCastSession = session
        listeners.toList().forEach { it.onSessionStarted(session, session.sessionId) }
    }

    fun endCurrentSession(stopCasting: Boolean) {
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
