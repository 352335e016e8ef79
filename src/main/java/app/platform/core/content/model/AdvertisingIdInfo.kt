/*
 * A plain holder whose two fields both start null until something sets them.
 */
package app.platform.core.content.model

/**
 * The device's advertising id and whether the user limits ad tracking; the id is kept only when
 * tracking is not limited.
 */
class AdvertisingIdInfo {
    var limitAdTracking: Boolean? = null
    var advertisingId: String? = null
}
