/*
 * Shortcuts to sections of Globals.globalConfig, read again on each call so that a replaced config
 * is seen.
 */
package media.app.core.config

import app.config.Globals
import tv.floatleft.flicore.config.FLIConfigModel

fun adsConfig(): FLIConfigModel.Ads = Globals.globalConfig.ads

fun authConfig(): FLIConfigModel.Auth = Globals.globalConfig.auth

fun castConfig(): FLIConfigModel.Chromecast = Globals.globalConfig.chromecast

/**
 * deviceConfig and playlistConfig both return the same video section.
 */
fun deviceConfig(): FLIConfigModel.Video = Globals.globalConfig.video

fun playlistConfig(): FLIConfigModel.Video = Globals.globalConfig.video

fun trackingConfig(): FLIConfigModel.Analytics = Globals.globalConfig.analytics
