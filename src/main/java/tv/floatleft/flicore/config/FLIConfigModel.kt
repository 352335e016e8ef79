/*
 * Wraps the merged config map in typed, read-only views: Section walks a dotted path through
 * nested maps and returns a typed value or a default, and each subclass names the keys one part of
 * the config uses. The model's section getters build a fresh wrapper over the matching sub-map on
 * every read; only appInfo is kept. The map is not changed after construction, so repeated reads
 * agree. Several accessors are aliases reading the same key, and a few return this so chained call
 * forms reach the same object.
 */
package tv.floatleft.flicore.config

import app.core.preferences.DownloadButtonStyle
import app.support.InstallationInfo

/**
 * The app's configuration: ConfigSchemas' default schema with the bundled config (and any later
 * update) laid over it. Each section reads its values from the merged map when asked.
 */
class FLIConfigModel(val values: Map<String, Any?>) : FLIConfigModel.Section(values) {

    /** Reads typed values by dotted path; an absent or mistyped value gives the default. */
    open class Section(val map: Map<String, Any?>) {
        /**
         * Each dotted segment steps one map deeper; a missing key or a non-map on the way gives
         * null. Example: "a.b" on {a:{b:1}} gives 1, on {a:5} gives null.
         */
        fun value(path: String): Any? = path.split(".").fold(map as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }
        @Suppress("UNCHECKED_CAST")
        fun node(path: String): Map<String, Any?> = value(path) as? Map<String, Any?> ?: emptyMap()
        /**
         * Only a real Boolean counts: the string "true" gives the default.
         */
        fun bool(path: String, default: Boolean = false): Boolean = value(path) as? Boolean ?: default
        fun str(path: String): String? = value(path) as? String
        /**
         * Gson numbers arrive as Doubles and are truncated, so 3.7 gives 3; a non-number gives the
         * default.
         */
        fun int(path: String, default: Int = 0): Int = (value(path) as? Number)?.toInt() ?: default
        fun long(path: String, default: Long = 0L): Long = (value(path) as? Number)?.toLong() ?: default
        /**
         * Null elements are dropped and the rest turned into strings; a non-list gives an empty
         * list.
         */
        fun strings(path: String): List<String> = (value(path) as? List<*>)?.mapNotNull { it?.toString() } ?: emptyList()
    }

    /**
     * No licence validation exists in this build and no key is shipped, so nothing confirms a
     * licence: the check stays in force.
     */
    val isLicenseValid: Boolean = false
    val licenseValidation: String? get() = str("licenseValidation")
    fun isSocialEnabled(): Boolean = bool("socialFeatures")
    val isDeepLinkingEnabled: Boolean get() = bool("deepLinkingEnabled")
    val externalConfigUrl: String? get() = str("externalConfigUrl")

    /**
     * Each read wraps node("ads") anew; a missing section gives a wrapper over an empty map whose
     * readers return their defaults.
     */
    val ads get() = Ads(node("ads"))
    val analytics get() = Analytics(node("analytics"))
    val api get() = ApiConfig(node("api"))
    /**
     * Lazy, so it is built once per model, unlike the other sections; the AppInfo handed to
     * AppHolder.fillAppInfo when the model is built is the one later reads return.
     */
    val appInfo: AppInfo by lazy { AppInfo(node("appInfo")) }
    val auth get() = Auth(node("auth"))
    val chromecast get() = Chromecast(node("chromecast"))
    val directSupport get() = DirectSupport(node("directSupport"))
    val downloads get() = Downloads(node("downloads"))
    val grid get() = Grid(node("grid"))
    /**
     * Built from whether the navigation menu is enabled.
     */
    val installationInfo get() = InstallationInfo(navigation.navigationMenu().isEnabled())
    val live get() = Live(node("live"))
    val liveStatusConfig get() = live
    val itemsProperties get() = ItemsProperties(node("itemsProperties"))
    /**
     * Reads the same node as navigation.navigationMenu().
     */
    val menu get() = Menu(node("navigation.navigationMenu"))
    val navigation get() = Navigation(node("navigation"))
    val resources get() = Resources(node("resources"))
    val search get() = Search(node("search"))
    val services get() = Services(node("services"))
    val snapHelper get() = SnapHelper(node("snapHelper"))
    val theme get() = Theme(node("theme"))
    val updater get() = Updater(node("updater"))
    val userPreferences get() = UserPreferences(node("userPreferences"))
    val video get() = Video(node("video"))

    /**
     * Both return the model itself, so chained calls such as appSettings().ads read this same map.
     */
    fun appSettings() = this
    fun integrations() = this
    /**
     * Null when the config has no "analytics" map, whereas the analytics property gives an empty
     * section then.
     */
    fun analytics(): Analytics? = (values["analytics"] as? Map<*, *>)?.let { analytics }
    fun analyticsDryRun(): Boolean = analytics.dryRun

    class Ads(map: Map<String, Any?>) : Section(map) {
        fun isEnabled() = bool("enabled")
        fun isStitchedAds() = bool("ssai")
    }

    class Analytics(map: Map<String, Any?>) : Section(map) {
        val enabled get() = bool("enabled")
        val dryRun get() = bool("dryRun")
        /** Collector URL of the named provider ("collectorUrl" or "baseURL"). */
        fun collectorUrl(provider: String) = str("providers.$provider.collectorUrl") ?: str("providers.$provider.baseURL")
        /**
         * Only entries whose value is a map become providers, named by their key, in the merged
         * map's order.
         */
        fun providers(): List<Provider> = node("providers").entries
            .filter { it.value is Map<*, *> }
            .map { @Suppress("UNCHECKED_CAST") Provider(it.key, it.value as Map<String, Any?>) }
        fun progress() = this
        /**
         * Progress is reported only when analytics is enabled and playback.progressQuantiles lists
         * at least one entry.
         */
        fun isEnabled() = enabled && strings("playback.progressQuantiles").isNotEmpty()
    }

    class Provider(private val name: String, map: Map<String, Any?>) : Section(map) {
        fun name() = name
        fun isEnabled() = bool("enabled")
        /**
         * Falls back to the provider's key, which SessionManager uses as the Google tracker id.
         */
        fun label(): String = str("label") ?: name
    }

    /**
     * endpoints is built eagerly, and api makes a new ApiConfig on every read, so edits to an
     * endpoint's params or headers stay on the instance held and never reach the config map.
     */
    class ApiConfig(map: Map<String, Any?>) : Section(map) {
        /** Built once per section read, so callers may fill an endpoint's params and headers. */
        val endpoints: Map<String, EndpointConfig> = node("endpoints").mapValues { EndpointConfig(node("endpoints.${it.key}")) }
    }

    class EndpointConfig(map: Map<String, Any?>) : Section(map) {
        val baseUrl: String get() = str("baseUrl") ?: ""
        val basePath: String get() = str("basePath") ?: ""
        val categoryPath: String get() = str("categoryPath") ?: ""
        val path: String get() = str("path") ?: ""
        /**
         * A mutable copy whose values are strings (a Gson number 1 becomes "1.0"); editing it
         * leaves the config unchanged.
         */
        val params: MutableMap<String, String> = node("params").mapValues { it.value.toString() }.toMutableMap()
        val headers: MutableMap<String, String> = node("headers").mapValues { it.value.toString() }.toMutableMap()
    }

    /**
     * The config's app texts, and the device and installation facts that AppHolder sets at start
     * through setValue (each such property keeps its value in a map of its own).
     */
    class AppInfo(map: Map<String, Any?>) : Section(map) {
        /**
         * Read from the config; the properties below come from their own maps instead.
         */
        val appName: String get() = str("appName") ?: ""
        /**
         * Reads the "appId" entry of its own map, which starts as ""; the config map is not
         * consulted.
         */
        val appId: String by linkedMapOf("appId" to "")
        val appVersion: String by linkedMapOf("appVersion" to "")
        val clientId: String by linkedMapOf("clientId" to "")
        val sessionId: String by linkedMapOf("sessionId" to "")
        val deviceName: String by linkedMapOf("deviceName" to "")
        val deviceModel: String by linkedMapOf("deviceModel" to "")
        val language: String by linkedMapOf("language" to "")
        val screenResolution: String by linkedMapOf("screenResolution" to "")
    }

    class Auth(map: Map<String, Any?>) : Section(map) {
        /**
         * Reads the same "enabled" key as requiresAuthorization(); isProviderTrackingEnabled and
         * isTveEnabled likewise share "tve".
         */
        fun isAuthEnabled() = bool("enabled")
        fun requiresAuthorization() = bool("enabled")
        fun isLoginRequired() = bool("loginRequired")
        fun isPaywallEnabled() = bool("iap")
        fun isProviderTrackingEnabled() = bool("tve")
        fun isProviderIconEnabled() = bool("showProviderIcon")
        fun isDeviceLinkingEnabled() = bool("deviceLinking")
        val isTveEnabled get() = bool("tve")
    }

    /** A section switched by its "enabled" value. */
    open class Toggle(map: Map<String, Any?>) : Section(map) {
        fun isEnabled() = bool("enabled")
    }

    class Chromecast(map: Map<String, Any?>) : Toggle(map)
    class DirectSupport(map: Map<String, Any?>) : Section(map)

    class Downloads(map: Map<String, Any?>) : Section(map) {
        /**
         * isEnabled and hasOffline read one key, as do hasIndication and showsProgressIndicator.
         */
        fun isEnabled() = bool("enabled")
        fun hasOffline() = bool("enabled")
        fun hasIndication() = bool("individualProgressBar")
        fun showsProgressIndicator() = bool("individualProgressBar")
        /**
         * Only the exact string "switch" selects SWITCH; any other value, or none, gives ICON.
         */
        fun buttonStyle() = if (str("buttonType") == "switch") DownloadButtonStyle.SWITCH else DownloadButtonStyle.ICON
        fun indicateDownloadBy() = buttonStyle()
    }

    class Grid(map: Map<String, Any?>) : Section(map)

    class Live(map: Map<String, Any?>) : Section(map) {
        val isEnabled get() = bool("enabled")
        /**
         * Defaults to 30000 when "interval" is missing or not a number.
         */
        val refreshDelay get() = long("interval", 30000L)
    }

    class ItemsProperties(map: Map<String, Any?>) : Section(map) {
        val mediaItem get() = ItemProperties(node("mediaItem"))
        val series get() = ItemProperties(node("series"))

        class ItemProperties(map: Map<String, Any?>) : Section(map) {
            // A Toggle, so moreContent().isEnabled() reads moreContent.enabled for this item type.
            fun moreContent() = Toggle(node("moreContent"))
        }
    }

    /** The navigation menu; its items are keyed by id. */
    class Menu(map: Map<String, Any?>) : Section(map) {
        fun isEnabled() = bool("enabled")
        /**
         * Reads the same "enabled" key as isEnabled().
         */
        fun isBottomMenu() = bool("enabled")
        val isBackButtonEnabled get() = bool("leaveAppPrompt")
        /**
         * True when "persist" is absent, since bool defaults to false.
         */
        val isCloseOnNavigate get() = !bool("persist")
        /**
         * Every entry becomes a MenuItem keyed by its id; a non-map entry gives an item over an
         * empty map, with null title and screen.
         */
        fun items(): Map<String, MenuItem> = node("navigationMenuItems").mapValues { MenuItem(it.key, node("navigationMenuItems.${it.key}")) }
    }

    class MenuItem(val id: String, map: Map<String, Any?>) : Section(map) {
        val title: String? get() = str("title")
        val screen: String? get() = str("screen")
        /**
         * Items without a numeric order get Int.MAX_VALUE, so they sort after every ordered item.
         */
        val order: Int get() = int("order", Int.MAX_VALUE)
        fun order(): Int = order
        /** The ScreenType name, or a screen class name, the item opens. */
        fun screenType(): String = screen ?: ""
        /** The item's content, for an item that opens one media item. */
        val content get() = MenuContent(node("content"))
    }

    class MenuContent(map: Map<String, Any?>) : Section(map) {
        /**
         * Empty when the content node has no id.
         */
        val id: String get() = str("id") ?: ""
    }

    class Navigation(map: Map<String, Any?>) : Section(map) {
        fun isSearchEnabled() = bool("searchEnabled")
        fun navigation() = this
        fun navigationMenu() = Menu(node("navigationMenu"))
        fun isMenuEnabled() = navigationMenu().isEnabled()
        fun menu(): Menu? = navigationMenu()
        fun isHomeBackHandled() = bool("homeBackHandled")
        /**
         * Both contentSelection flags are false when that node is absent.
         */
        fun opensSecondHome() = bool("contentSelection.goToSecondHomeScreen")
        fun playsDirectly() = bool("contentSelection.goToVideoPlayer")
    }

    class Resources(map: Map<String, Any?>) : Section(map)
    class Search(map: Map<String, Any?>) : Section(map)

    class Services(map: Map<String, Any?>) : Section(map) {
        val firebase get() = Firebase(node("firebase"))
    }

    class Firebase(map: Map<String, Any?>) : Section(map) {
        val enabled get() = bool("enabled")
        val apiKey get() = str("apiKey")
        val applicationId get() = str("applicationId")
        val projectId get() = str("projectId")
        val databaseUrl get() = str("databaseUrl")
        val gcmSenderId get() = str("gcmSenderId")
        val storageBucket get() = str("storageBucket")
        val trackingId get() = str("gaTrackingId")
        /**
         * isEnabled and enabled read the same key; options returns the section itself.
         */
        val isEnabled get() = enabled
        val options get() = this
        val isUnregisterOnLogout get() = bool("unregisterOnLogout")
    }

    class SnapHelper(map: Map<String, Any?>) : Section(map)

    class Theme(map: Map<String, Any?>) : Section(map) {
        val isBlurredBackgroundEnabled get() = bool("useBlurryBackground")
        val splash get() = Splash(node("splashView"))
        fun descriptionLines() = this
        /**
         * Both line counts give -1 when the config has no number there.
         */
        fun defaultLineCount() = int("lines.default", -1)
        fun maxLineCount() = int("lines.max", -1)
    }

    class Splash(map: Map<String, Any?>) : Section(map) {
        val image: String? get() = str("resourceUrl")
    }

    class Updater(map: Map<String, Any?>) : Toggle(map)
    class UserPreferences(map: Map<String, Any?>) : Section(map)

    class Video(map: Map<String, Any?>) : Section(map) {
        fun isAutoplayNextEnabled() = bool("autoPlayContent")
        /**
         * Unlike the other flags, this one defaults to true when keepScreenOn is absent.
         */
        fun isKeepScreenOnEnabled() = bool("keepScreenOn", true)
        fun display() = this
        fun isStrictCuePointMatch() = bool("strictCuePointMatch")
    }
}
