package tv.floatleft.flicore.session

import app.core.analytics.Analytics
import q.a.d.i.events.BaseEvent
import tv.floatleft.flicore.session.status.AuthStatus

/**
 * The analytics session: the auth status the trackers report, the current screen and media, and
 * the trackers themselves. A status set with setAuthStatus stays pending until update().
 */
class SessionManager2 private constructor() {
    class Session(var status: AuthStatus = AuthStatus.UNAUTHENTICATED)

    private val session = Session()
    private var pendingStatus: AuthStatus? = null
    var currentMedia: Any? = null
    var currentScreen: String? = null

    fun setAuthStatus(status: AuthStatus) {
        pendingStatus = status
    }

    fun isPending(): Boolean = pendingStatus != null

    fun update() {
        pendingStatus?.let { session.status = it }
        pendingStatus = null
    }

    /** Makes name the current screen; the hit is sent as a view of it. */
    fun screenName(name: String): AnalyticsHit {
        currentScreen = name
        return AnalyticsHit(name)
    }

    fun page(path: String): AnalyticsHit = AnalyticsHit(currentScreen, page = path)

    companion object {
        private val manager = SessionManager2()
        private val trackers = linkedMapOf<String, Tracker>()

        @JvmStatic
        fun getInstance(): SessionManager2 = manager

        @JvmStatic
        fun getSession(): Session = manager.session

        @JvmStatic
        fun initialize(config: Any?) {
            trackers.clear()
        }

        @JvmStatic
        fun initializer(): Analytics = Analytics(trackers.values)

        @JvmStatic
        fun trackers(): Map<String, Tracker> = trackers

        /** An event hit on the current screen. */
        @JvmStatic
        fun event(): AnalyticsHit = AnalyticsHit(manager.currentScreen)

        @JvmStatic
        fun track(event: BaseEvent) = trackers.values.forEach { it.track(event) }
    }
}

/**
 * A screen, page or event hit built by chained calls; send() hands it to every tracker.
 */
class AnalyticsHit(var screen: String?, var page: String? = null) : BaseEvent() {
    var action: String? = null
    var label: String = ""

    fun screenName(name: String) = apply { screen = name }
    fun page(path: String) = apply { page = path }
    fun action(action: String) = apply { this.action = action }
    fun label(label: String) = apply { this.label = label }
    fun send() = SessionManager2.track(this)

    override fun getEventType(): String = "AnalyticsHit"
}
