/*
 * Reads the JW reseller node from the global config each time getCurrentConfig is called.
 */
package app.sdk.core.config

import app.config.Globals
import tv.floatleft.flicore.config.FLIConfigModel

/** The JW reseller provider's section (analytics.providers.jwReseller) as the JW reporter reads it. */
class JwSection(val configStore: ConfigStore)

/**
 * An empty node counts as absent and gives null.
 */
class ConfigStore {
    /** Null when the config names no JW reseller provider. */
    fun getCurrentConfig(): JwConfig? =
        Globals.globalConfig.node("analytics.providers.jwReseller").takeIf { it.isNotEmpty() }?.let { JwConfig(it) }
}

class JwConfig(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
    val embedId: String? get() = str("embedId")
    /**
     * The key is "baseURL", with URL in upper case.
     */
    val baseUrl: String? get() = str("baseURL")
}

fun jwSection(): JwSection = JwSection(ConfigStore())
