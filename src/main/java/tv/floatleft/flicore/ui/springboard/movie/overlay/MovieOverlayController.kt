package tv.floatleft.flicore.ui.springboard.movie.overlay

/**
 * Controls the movie overlay a HomeScreen shows over its rows; HomeScreen holds it in
 * movieOverlayController.
 */
open class MovieOverlayController
