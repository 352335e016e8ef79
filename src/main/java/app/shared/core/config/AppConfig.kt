/*
 * Gives typed access to sections of the global configuration model. Each accessor reads
 * Globals.globalConfig through the model getter at call time and wraps the chosen node or value in
 * a Settings view or a typed model part. Settings' getters then read keys inside that node only.
 */
package app.shared.core.config

import app.config.Globals
import tv.floatleft.flicore.config.FLIConfigModel

/** The configuration's sections as the screens ask for them, read from Globals.globalConfig. */
object AppConfig {
    /**
     * A getter, not a stored value: each call reads Globals.globalConfig afresh, so a replaced
     * configuration is seen at once.
     */
    private val model: FLIConfigModel get() = Globals.globalConfig

    /**
     * Both return the object itself, for callers that ask for an instance.
     */
    fun instance(): AppConfig = this
    fun getInstance(): AppConfig = this

    /**
     * navigationSettings and screenSettings wrap the same "navigation" node.
     */
    fun navigationSettings() = Settings(model.node("navigation"))
    fun screenSettings() = Settings(model.node("navigation"))
    fun uiConfig() = model.navigation
    fun downloads() = model.downloads
    fun subscriptions() = model.auth
    fun authConfig() = model.auth
    fun castConfig() = model.chromecast
    fun getDeviceInfo() = model.installationInfo
    /**
     * featureConfig and guideSettings wrap the whole values map, so their keys are read from the
     * top level.
     */
    fun featureConfig() = Settings(model.values)
    fun overlayConfig() = Settings(model.node("overlay"))
    fun contentSettings() = Settings(model.node("theme.refresh"))
    fun guideSettings() = Settings(model.values)

    class Settings(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        fun isNavigationMenuEnabled() = bool("navigationMenu.enabled")
        fun navigationMenu() = FLIConfigModel.Toggle(node("navigationMenu"))
        fun gridSelection() = FLIConfigModel.Navigation(map)
        // Builds a toggle whose "enabled" entry is this section's "grid" flag.
        fun reloadOnReturn() = FLIConfigModel.Toggle(mapOf("enabled" to bool("grid")))
        fun isToolbarLogoAlwaysShown() = bool("toolbarLogoAlwaysShown")
        fun isDeepLinkEnabled() = bool("deepLinkingEnabled")
        fun isEnabled() = bool("enabled")
        fun isMobileEnabled() = bool("mobile")
        fun isCountrySelectionEnabled() = bool("enableGetMvpdCountryList")
    }
}

/**
 * For callers outside AppConfig; each call reads Globals.globalConfig directly.
 */
fun getConfigModel(): FLIConfigModel = Globals.globalConfig

fun getDownloadConfig(): FLIConfigModel.Downloads = Globals.globalConfig.downloads

fun getLayoutConfig(): FLIConfigModel.Theme = Globals.globalConfig.theme
