/*
 * Holds one eagerly built SessionManager and a shared tracker map: initialize() rebuilds the
 * trackers from the analytics config, track() hands an event to all of them, and AnalyticsHit
 * builds the screen and event hits they format. currentScreen, set by screenName(), is read by
 * event() and by GoogleTracker for other events.
 */
package tv.floatleft.flicore.session

import app.content.model.BaseMediaItem
import app.core.analytics.Analytics
import app.sdk.core.tracking.model.ReportSources
import q.a.d.i.events.BaseEvent
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.session.status.AuthStatus

/**
 * The analytics session: the auth status the trackers report, the current screen and media, and
 * the trackers themselves. A status set with setAuthStatus stays pending until update().
 */
class SessionManager private constructor() {
    class Session(var status: AuthStatus = AuthStatus.UNAUTHENTICATED)

    private val session = Session()
    private var pendingStatus: AuthStatus? = null
    /** The item being played, for the trackers' hits and for saving when the task is removed. */
    var currentMedia: BaseMediaItem? = null
    var currentScreen: String? = null

    /**
     * Example: after setAuthStatus(AUTHENTICATED), isPending() is true but getSession().status
     * stays UNAUTHENTICATED until update().
     */
    fun setAuthStatus(status: AuthStatus) {
        pendingStatus = status
    }

    fun isPending(): Boolean = pendingStatus != null

    fun update() {
        // With nothing pending, the status stays as it was.
        pendingStatus?.let { session.status = it }
        pendingStatus = null
    }

    /** Makes name the current screen; the hit is sent as a view of it. */
    fun screenName(name: String): AnalyticsHit {
        currentScreen = name
        return AnalyticsHit(name, page = name)
    }

    /**
     * Unlike screenName(), this leaves currentScreen unchanged.
     */
    fun page(path: String): AnalyticsHit = AnalyticsHit(currentScreen, page = path)

    companion object {
        private val manager = SessionManager()
        private val trackers = linkedMapOf<String, Tracker>()

        @JvmStatic
        fun getInstance(): SessionManager = manager

        @JvmStatic
        fun getSession(): Session = manager.session

        /**
         * Points the reporters at the configured collectors and makes a tracker for each known
         * provider: flicast_ga sends to its label as tracker id, jwReseller to its trackingIds.
         */
        @JvmStatic
        fun initialize(config: FLIConfigModel) {
            val analytics = config.analytics
            // A provider without a collector URL gets an empty string.
            ReportSources.source = ReportSources(analytics.collectorUrl(JW).orEmpty(), analytics.collectorUrl(GA).orEmpty())
            // AppInfo has no publisher property, so the raw "publisher" key is read, falling back
            // to appName.
            val publisher = config.appInfo.str("publisher") ?: config.appInfo.appName.orEmpty()
            // Clearing first makes a repeated initialize() replace the trackers rather than add to
            // them.
            trackers.clear()
            analytics.providers().forEach {
                // Providers under other names get no tracker, and a provider's enabled value is
                // not read here.
                when (it.name()) {
                    GA -> trackers[GA] = GoogleTracker(listOf(it.label()), publisher)
                    JW -> trackers[JW] = JwTracker(it.strings("trackingIds"), publisher)
                }
            }
        }

        @JvmStatic
        fun analytics(): Analytics = Analytics(trackers.values)

        // Returns the live map, not a copy, so it reflects later initialize() calls.
        @JvmStatic
        fun trackers(): Map<String, Tracker> = trackers

        /** An event hit on the current screen. */
        @JvmStatic
        fun event(): AnalyticsHit = AnalyticsHit(manager.currentScreen)

        // Each tracker applies its own dry-run setting, in the providers' order.
        @JvmStatic
        fun track(event: BaseEvent) = trackers.values.forEach { it.track(event) }

        /** Posts event on the app's EventBus. */
        @JvmStatic
        fun publish(event: Any) = EventBus.post(event)

        const val GA = "flicast_ga"
        const val JW = "jwReseller"
    }
}

/**
 * A hit built by chained calls: a view of page when one is given, else an event on screen.
 * send() hands it to every tracker.
 */
class AnalyticsHit(val screen: String?, val page: String? = null) : BaseEvent() {
    var action: String? = null
    var label: String = ""

    /**
     * Example: with Home as the current screen,
     * SessionManager.event().action("Play").label("x").send() gives GoogleTracker an event
     * ("Home", "Play", "x").
     */
    fun action(action: String) = apply { this.action = action }
    fun label(label: String) = apply { this.label = label }
    fun send() = SessionManager.track(this)

    override fun getEventType(): String = "AnalyticsHit"
}
