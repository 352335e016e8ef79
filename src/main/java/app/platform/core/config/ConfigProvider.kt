/*
 * Reads Globals.globalConfig on every call, so a replaced config is seen by the next call.
 */
package app.platform.core.config

import app.config.Globals
import tv.floatleft.flicore.config.FLIConfigModel

/** The API and tracking (analytics) sections of the current configuration. */
object ConfigProvider {
    fun apiSection(): FLIConfigModel.ApiConfig = Globals.globalConfig.api

    fun trackingSection(): FLIConfigModel.Analytics = Globals.globalConfig.analytics
}
