package app.ui.base.requesters.orientation

/**
 * A host (usually the activity) that takes orientation requests from its views.
 */
interface OrientationRequestDelegate {

    /** [orientation] is one of ActivityInfo's SCREEN_ORIENTATION_ values. */
    fun requestOrientation(orientation: Int)
}
