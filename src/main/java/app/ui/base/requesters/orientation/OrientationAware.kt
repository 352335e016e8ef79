/*
 * Lets views ask a host for an orientation that suits the device class.
 */
package app.ui.base.requesters.orientation

import android.content.Context
import android.content.pm.ActivityInfo
import app.support.DeviceTypeChecker

/**
 * A view that can ask its host for a screen orientation.
 */
interface OrientationAware {

    /**
     * The host that takes the requests, or null when the host takes none.
     */
    val orientationRequestDelegate: OrientationRequestDelegate?

    /**
     * Asks for the orientation the device suits: portrait on a phone, any other elsewhere.
     */
    fun updateForContext(context: Context) {
        // Every non-TV device, tablets included, gets portrait; a TV gets UNSPECIFIED, leaving the
        // choice to the system. With no delegate nothing happens.
        orientationRequestDelegate?.requestOrientation(
            if (DeviceTypeChecker.isMobileDevice(context)) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        )
    }
}
