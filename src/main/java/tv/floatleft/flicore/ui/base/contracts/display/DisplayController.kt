/*
 * Declares the two display requests a screen can make of its activity: a screen orientation and a
 * set of system UI flags.
 */
package tv.floatleft.flicore.ui.base.contracts.display

/**
 * What a screen may ask of the activity's display: an orientation and system UI flags.
 */
interface DisplayController {
    fun requestOrientation(orientation: Int)
    fun setSystemUiFlags(flags: Int)
}
