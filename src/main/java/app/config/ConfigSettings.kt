/*
 * Top-level accessors, each returning one section of the configuration model: API endpoints,
 * navigation, video, item properties and downloads.
 */
package app.config

import tv.floatleft.flicore.config.FLIConfigModel

/** The API section: the endpoints by name. */
fun getConfig(): FLIConfigModel.ApiConfig = configModel.api

fun getSection(): FLIConfigModel.Navigation = navigation

fun getFeatureConfig(): FLIConfigModel.Video = video

fun getFeatureSettings(): FLIConfigModel.ItemsProperties.ItemProperties = mediaItemProperties

fun getDownloadSettings(): FLIConfigModel.Downloads = downloads
