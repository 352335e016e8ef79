/*
 * Provides default configuration values as nested maps with string keys, registered under version
 * strings in a companion object named SchemaRegistry. versionedSchemas is a sorted map ordered by
 * VersionComparator, which compares keys as numbers; it holds one entry, "1.0", mapped to
 * defaultSchema. latestSchema reads the entry with the highest key. getSchema looks a version up
 * in the same map and returns latestSchema when the string is not numeric or no entry matches.
 * Both maps are built lazily, so nothing here is computed until one of these members is first
 * read.
 */
package app.config

import java.net.URLEncoder
import java.util.SortedMap

/**
 * Configuration schemas registry.
 * Defines all available configuration schema versions.
 */
class ConfigSchemas {

    /**
     * Orders schema version keys by their numeric value.
     */
    private class VersionComparator : Comparator<String> {
        override fun compare(o1: String?, o2: String?): Int {
            val v1 = o1!!.split(".").joinToString(separator = ".")
            // Each side is converted on its own, so swapping o1 and o2 only flips the sign of the
            // result. This keeps the order consistent, as a TreeMap comparator must be.
            val v2 = o2!!.split(".").joinToString(separator = ".")
            // Comparing as Double rather than as text changes the order: "10.0" sorts after "9.0"
            // because 10.0 > 9.0, although it would sort first as a string. Keys that parse to the
            // same number compare equal, so "1", "1.0" and "1.00" count as one key: a TreeMap
            // keeps a single entry for them, and a lookup with any of these spellings finds it.
            // The minor part is read as a fraction, so "1.10" parses to 1.1 and sorts before "1.2"
            // (1.2).
            return compareValues(v1.toDouble(), v2.toDouble())
        }
    }

    /**
     * Schema registry - manages schema version map.
     */
    companion object SchemaRegistry {

        /**
         * Version-keyed schema map, built lazily.
         */
        val versionedSchemas: SortedMap<String, Map<String, Any?>> by lazy {
            sortedMapOf(
                VersionComparator(),
                "1.0" to defaultSchema
            )
        }

        /**
         * Default configuration schema with inline defaults.
         */
        private val defaultSchema: Map<String, Any?> by lazy {
            mapOf(
                // ═══ Top-level fields ═══
                "configRefreshInterval" to null,
                "externalConfigUrl" to null,
                "licenseValidation" to null,
                "enableMenuSections" to true,
                "loadGuideMenuOptions" to false,
                "loadOtherGuideDetails" to false,
                "enableGetMvpdCountryList" to false,
                "thumbnailDurationDisplayEnabled" to false,
                "hideGuideOnNowLabel" to false,
                "showDynamicNavIcon" to false,
                "requestTimeout" to 10L,
                "socialFeatures" to false,
                "deepLinkingEnabled" to false,
                "showFlicastBranding" to true,

                // ═══ Updater ═══
                "updater" to mapOf(
                    "enabled" to true,
                    "maxWaitDaysToForceUpdate" to 30,
                    "remindersType" to "once-per-day"
                ),

                // ═══ DirectSupport ═══
                "directSupport" to mapOf(
                    "enabled" to false,
                    "emails" to "appsupport@company.example",
                    "secondsToNextEmail" to 3600
                ),

                // ═══ AppInfo ═══
                "appInfo" to mapOf(
                    "appName" to null,
                    "appDescription" to null,
                    "partnerInfoLink" to "https://company.example/",
                    "termsOfUse" to "",
                    "privacyPolicy" to "",
                    "eula" to "",
                    "publisher" to null,
                    "clientContactLabel" to null,
                    "copyRight" to null,
                    "analyticsOptOut" to "",
                    "updateMessage" to "",
                    "paywallDescription" to ""
                ),

                // ═══ Api ═══
                "api" to null,

                // ═══ Video ═══
                "video" to mapOf(
                    "orientation" to null,
                    "displayOptions" to null,
                    "displayLiveOptions" to false,
                    "autoPlayContent" to true,
                    "embeddedCaptions" to false,
                    "resumeMinDuration" to 120L,
                    "resumeMinPosition" to 30L,
                    "resumeMaximumProgress" to 0.95f,
                    "disableOverlayDuringTransition" to false,
                    "maxInitialBitrate" to 3600000,
                    "maxBitrateToDownload" to 2730194,
                    "forcedUserAgent" to null,
                    "stillWatching" to mapOf(
                        "enabled" to false,
                        "showDialogAfterInactivitySeconds" to 3600L,
                        "closeDialogAfterInactivitySeconds" to 60L
                    )
                ),

                // ═══ Guide ═══
                "guide" to mapOf(
                    "enabled" to false,
                    "enableNoStreamError" to false,
                    "confirmPlay" to false,
                    "countdownLive" to false,
                    "autoHideTimeout" to 5000L
                ),

                // ═══ Chromecast ═══
                "chromecast" to mapOf("enabled" to false),

                // ═══ Navigation ═══
                "navigation" to mapOf(
                    "searchEnabled" to false,
                    "allowEmptyContent" to false,
                    "showSeriesActions" to false,
                    "contentSelection" to mapOf(
                        "goToVideoPlayer" to false,
                        "goToSecondHomeScreen" to false
                    ),
                    "navigationMenu" to mapOf(
                        "animationEnabled" to true,
                        "enabled" to false,
                        "displayOnNavigate" to true,
                        "authDismissDuration" to 2000,
                        "buttonPressDelay" to 600,
                        "persist" to false,
                        "leaveAppPrompt" to false,
                        "logo" to null,
                        "alignMenuRightOfLogo" to true,
                        "navigationMenuItems" to null,
                        "secondNavigationMenuItems" to null
                    ),
                    "favoritesPrompt" to false,
                    "menuKeyPrompt" to mapOf("display" to null)
                ),

                // ═══ Search ═══
                "search" to mapOf(
                    "resultsLayout" to "vertical",
                    "grid" to null,
                    "showKeyboardInitially" to true,
                    "autoPopulate" to false,
                    "capitalize" to false,
                    "forcedQuery" to "",
                    "minimumQueryLength" to 3
                ),

                // ═══ Grid ═══
                "grid" to mapOf(
                    "columns" to mapOf(
                        "mobile" to 2,
                        "tablet" to 3,
                        "tabletLand" to 4,
                        "tv" to 4
                    ),
                    "gridLayout" to "grid",
                    "grid" to null
                ),

                // ═══ Ads ═══
                "ads" to mapOf(
                    "enabled" to null,
                    "preRollUrl" to null,
                    "serverUrl" to null,
                    "channelId" to null,
                    "count" to null,
                    "requestTimeout" to null,
                    "ssai" to false,
                    "deviceAdInfoEnabled" to false,
                    "maxWrapperDepth" to 5,
                    "providers" to mapOf(
                        "amazon" to mapOf(
                            "enabled" to false,
                            "adBreakID" to null,
                            "appID" to null
                        )
                    )
                ),

                // ═══ Analytics ═══
                "analytics" to mapOf(
                    "enabled" to true,
                    "dryRun" to null,
                    "keys" to emptyList<Any?>(),
                    "providers" to mapOf(
                        "google" to mapOf(
                            "accounts" to null,
                            "customDimensionMap" to null
                        ),
                        "jwReseller" to mapOf(
                            "baseURL" to null,
                            "packageName" to null,
                            "trackingIds" to null
                        ),
                        "customProvider" to mapOf(
                            "enabled" to null,
                            "enableLogging" to null,
                            "analyticsKey" to null
                        )
                    ),
                    "playback" to mapOf(
                        "progressPercentiles" to null,
                        "progressQuantiles" to emptyList<Any?>(),
                        "heartbeatInterval" to null
                    ),
                    "videoMonitor" to mapOf(
                        "enabled" to false,
                        "accountId" to null
                    )
                ),

                // ═══ Auth ═══
                "auth" to mapOf(
                    "enabled" to false,
                    "tve" to false,
                    "iap" to false,
                    "deviceLinking" to false,
                    "deviceLinkingActivationUrl" to "",
                    "paywallBlocked" to false,
                    "showProviderGrid" to true,
                    "showProviderIcon" to true,
                    "iapViewBlocked" to false,
                    "iapViewReminders" to -1,
                    "logoRedirectUrls" to null,
                    "comcastLogoUrl" to null,
                    "spectrumLogoUrl" to null,
                    "tveAppRedirectUrl" to URLEncoder.encode("adobepass://android.app", "UTF-8"),
                    "errorOrientation" to null
                ),

                // ═══ UserPreferences ═══
                "userPreferences" to mapOf(
                    "enabled" to false,
                    "availablePreferences" to mapOf("trackerEvents" to false)
                ),

                // ═══ Live ═══
                "live" to mapOf(
                    "enabled" to false,
                    "index" to 0,
                    "interval" to 30000L
                ),

                // ═══ Downloads ═══
                "downloads" to mapOf(
                    "enabled" to false,
                    "buttonType" to "icon",
                    "individualProgressBar" to true,
                    "globalProgressBar" to true,
                    "authenticationRequired" to false,
                    "subscriptionRequired" to false,
                    "rules" to mapOf(
                        "maxDownloadsAllowed" to -1,
                        "maxBitrateToDownload" to 2730194
                    ),
                    "autoDelete" to mapOf(
                        "afterLogout" to false,
                        "expiredSubscription" to false,
                        "inactivityDays" to -1
                    )
                ),

                // ═══ ItemsProperties ═══
                "itemsProperties" to mapOf(
                    "mediaItem" to mapOf(
                        "template" to "simple",
                        "moreContent" to mapOf(
                            "enabled" to true,
                            "forceVisibility" to false,
                            "showDownButton" to false,
                            "rowLayout" to null
                        ),
                        "favorite" to mapOf(
                            "enabled" to false,
                            "disableOnTypes" to emptyList<Any?>()
                        ),
                        "addRemoveAction" to mapOf(
                            "enabled" to false,
                            "types" to emptyList<Any?>()
                        )
                    ),
                    "series" to mapOf(
                        "template" to "simple",
                        "moreContent" to mapOf(
                            "enabled" to true,
                            "forceVisibility" to false
                        ),
                        "favorite" to mapOf(
                            "enabled" to false,
                            "disableOnTypes" to emptyList<Any?>()
                        ),
                        "addRemoveAction" to mapOf(
                            "enabled" to false,
                            "types" to emptyList<Any?>()
                        )
                    )
                ),

                // ═══ Services ═══
                "services" to mapOf(
                    "firebase" to mapOf(
                        "enabled" to false,
                        "projectId" to null,
                        "databaseUrl" to null,
                        "storageBucket" to null,
                        "gcmSenderId" to null,
                        "applicationId" to null,
                        "apiKey" to null,
                        "gaTrackingId" to null
                    )
                ),

                // ═══ SnapHelper ═══
                "snapHelper" to mapOf("landscapeEnabled" to false),

                // ═══ Menu ═══
                "menu" to null,

                // ═══ Theme ═══
                "theme" to mapOf(
                    "useBlurryBackground" to false,
                    "splashView" to mapOf(
                        "resourceUrl" to null,
                        "resourceFormat" to "image",
                        "refreshResource" to "once-per-day",
                        "delayInterval" to 2000L
                    ),
                    "layouts" to mapOf(
                        "rowList" to mapOf("persistentDetails" to false)
                    ),
                    "images" to mapOf(
                        "defaultViewBackground" to null,
                        "optionsViewBackground" to null,
                        "accountViewBackground" to null,
                        "paywallViewBackground" to null,
                        "createAccountViewBackground" to null,
                        "homeViewBackground" to null,
                        "accountViewLogo" to null,
                        "movieSpringboardViewBackground" to null,
                        "searchViewBackground" to null,
                        "useFeaturedInSeriesOverlay" to false
                    ),
                    "colors" to mapOf(
                        "background" to null,
                        "foreground" to null,
                        "accent" to null,
                        "confirmDialogBackground" to null,
                        "errorDialogBackground" to null,
                        "buttonFocusedBackground" to null,
                        "buttonFocusedText" to null,
                        "buttonBackground" to null,
                        "buttonText" to null,
                        "springboardTitle" to null,
                        "springboardDetails" to null,
                        "springboardDescription" to null,
                        "season" to null,
                        "selectedSeason" to null,
                        "episodeTitle" to null,
                        "episodeSubtitle" to null,
                        "episodeDetails" to null,
                        "episodeDescription" to null
                    ),
                    "fonts" to mapOf(
                        "default" to mapOf("res" to null, "size" to null),
                        "defaultBold" to mapOf("res" to null, "size" to null),
                        "title" to mapOf("res" to null, "size" to null),
                        "episodeTitle" to mapOf("res" to null, "size" to null),
                        "subtitle" to mapOf("res" to null, "size" to null),
                        "details" to mapOf("res" to null, "size" to null),
                        "description" to mapOf("res" to null, "size" to null),
                        "season" to mapOf("res" to null, "size" to null)
                    ),
                    "limit" to mapOf(
                        "showEmptyRows" to false,
                        "maxRowItems" to Int.MAX_VALUE
                    ),
                    "lines" to mapOf("default" to null, "max" to null),
                    "refresh" to mapOf("home" to false, "grid" to false)
                ),

                // ═══ Resources ═══
                "resources" to mapOf(
                    "strings" to mapOf("en" to emptyMap<String, Any>()),
                    "fonts" to emptyMap<String, Any>(),
                    "colors" to emptyMap<String, Any>()
                )
            )
        }

        /**
         * The latest (highest version) schema.
         */
        @JvmStatic
        val latestSchema: Map<String, Any?>
            get() {
                // JvmStatic also emits a static getLatestSchema() on ConfigSchemas, so Java code
                // calls it without going through the companion instance; getSchema gets the same
                // treatment. Each read computes the result anew from versionedSchemas, which after
                // its first read is the stored TreeMap, so the cost is one lastKey plus one
                // lookup. Registering another entry, such as "2.0", in the sortedMapOf call would
                // make this property return that entry with no change here.
                val schemas = versionedSchemas
                // lastKey throws NoSuchElementException on an empty map, so that case ends before
                // the lookup runs. Otherwise the value is fetched by that same key through the
                // comparator and returned as it is. Because defaultSchema is built only once,
                // every call returns the same map instance rather than a copy.
                return schemas[schemas.lastKey()] ?: throw Error("No FLIConfig schemas defined.")
            }

        /**
         * Get schema by version string, falling back to the latest schema.
         */
        @JvmStatic
        fun getSchema(version: String): Map<String, Any?> =
            version.toDoubleOrNull()?.let { versionedSchemas.get(version) } ?: latestSchema
    }
}
