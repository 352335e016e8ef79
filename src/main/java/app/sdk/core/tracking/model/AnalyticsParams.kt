/*
 * Returns fixed query key strings from functions, one per hit field, so callers can use them
 * instead of literal keys.
 */
package app.sdk.core.tracking.model

/**
 * Query keys of the JW collector's hits.
 */
object AnalyticsParams {
    fun protocolVersionKey() = "pv"
    fun clientVersionKey() = "cv"
    fun schemaVersionKey() = "sv"
    fun deviceModelKey() = "dm"
    fun osVersionKey() = "os"
    fun deviceNameKey() = "dn"
    fun sdkVersionKey() = "sdk"
    fun localeKey() = "lc"
    fun trackerIdKey() = "tid"
    fun configKey() = "cfg"
    fun appIdKey() = "aid"
    fun clientIdKey() = "cid"
    fun libVersionKey() = "lv"
    fun platformIdKey() = "plt"
    fun timestampKey() = "ts"
    fun authStatusKey() = "uid"
    fun hitTypeKey() = "t"
    fun mediaIdKey() = "mid"
    fun mediaTitleKey() = "mt"
    fun embedIdKey() = "eid"
    fun playIdKey() = "pid"
    fun ownerKey() = "own"
    fun playbackDurationKey() = "pd"
    fun mediaDurationKey() = "md"
    fun feedIdKey() = "fid"
    fun progressKey() = "pg"
    fun positionKey() = "pos"
    /**
     * Declaration order here has no effect on a hit: QueryEncoder.encode keeps the order of
     * whatever map it is given.
     */
    fun totalKey() = "tot"
}
