/*
 * Exposes each section of the global FLIConfigModel as a top-level read-only property, so callers
 * can write video or auth instead of reaching through the config object. Every accessor is a
 * custom getter with no backing field that goes through configModel, which in turn reads
 * Globals.globalConfig. Nothing is cached here, so each read sees whatever that global holds at
 * the moment of the call. Two accessors reach one level deeper into itemsProperties, and
 * deviceInfo reads installationInfo.
 */
package app.config

import app.support.InstallationInfo
import tv.floatleft.flicore.config.FLIConfigModel

val ads: FLIConfigModel.Ads
    get() = configModel.ads

val analytics: FLIConfigModel.Analytics
    get() = configModel.analytics

val api: FLIConfigModel.ApiConfig
    get() = configModel.api

val appInfo: FLIConfigModel.AppInfo
    get() = configModel.appInfo

val auth: FLIConfigModel.Auth
    get() = configModel.auth

/**
 * Every accessor in this file reads through this getter, and it is evaluated again on each access.
 */
val configModel: FLIConfigModel
    get() = Globals.globalConfig

val chromecast: FLIConfigModel.Chromecast
    get() = configModel.chromecast

val directSupport: FLIConfigModel.DirectSupport
    get() = configModel.directSupport

val downloads: FLIConfigModel.Downloads
    get() = configModel.downloads

val grid: FLIConfigModel.Grid
    get() = configModel.grid

val deviceInfo: InstallationInfo
    get() = configModel.installationInfo

val live: FLIConfigModel.Live
    get() = configModel.live

val mediaItemProperties: FLIConfigModel.ItemsProperties.ItemProperties
    get() = configModel.itemsProperties.mediaItem

val menu: FLIConfigModel.Menu
    get() = configModel.menu

val navigation: FLIConfigModel.Navigation
    get() = configModel.navigation

val resources: FLIConfigModel.Resources
    get() = configModel.resources

val seriesProperties: FLIConfigModel.ItemsProperties.ItemProperties
    get() = configModel.itemsProperties.series

val search: FLIConfigModel.Search
    get() = configModel.search

val services: FLIConfigModel.Services
    get() = configModel.services

val snapHelper: FLIConfigModel.SnapHelper
    get() = configModel.snapHelper

val updater: FLIConfigModel.Updater
    get() = configModel.updater

val userPreferences: FLIConfigModel.UserPreferences
    get() = configModel.userPreferences

val video: FLIConfigModel.Video
    get() = configModel.video
