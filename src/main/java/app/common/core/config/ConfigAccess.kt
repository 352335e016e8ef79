/*
 * getConfig reads Globals on every call, so it wraps whichever config is current.
 */
package app.common.core.config

import app.config.Globals
import tv.floatleft.flicore.config.FLIConfigModel

/** The push service's section: services.firebase as its settings. */
class ServicesConfig(val settings: FLIConfigModel.Firebase)

fun getConfig(): ServicesConfig = ServicesConfig(Globals.globalConfig.services.firebase)
