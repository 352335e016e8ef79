package tv.floatleft.flicore.ui.springboard.series.overlay

/**
 * Controls the series overlay a HomeScreen shows over its rows; HomeScreen holds it in
 * seriesOverlayController.
 */
open class SeriesOverlayController
