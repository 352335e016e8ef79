/*
 * Shows a title-only view for device linking and sets the activity title to the same string each
 * time the screen is shown; a null context makes the !! throw.
 */
package tv.floatleft.flicore.ui.devicelinking

import android.content.Context
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.base.view.TitleScreenView

/**
 * Links this device to an account with an activation code (plain form).
 */
class DeviceLinkingScreen : Screen<TitleScreenView<DeviceLinkingScreen>>() {
    override fun createView(context: Context?): TitleScreenView<DeviceLinkingScreen> = TitleScreenView(context!!, context!!.getString(R.string.device_linking))

    override fun onShow(context: Context?) {
        super.onShow(context)
        activity?.title = context!!.getString(R.string.device_linking)
    }
}
