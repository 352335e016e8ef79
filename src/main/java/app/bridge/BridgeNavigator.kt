/*
 * Turns a ScreenDefinition's class name into a Magellan Screen by reflection and hands it to a
 * Navigator. pushScreen adds it with goTo, and replaceScreen swaps the current screen with
 * replace. Both do the same steps: Class.forName, a no-argument newInstance, then a safe cast to
 * Screen.
 */
package app.bridge

import android.util.Log
import com.wealthfront.magellan.Navigator
import com.wealthfront.magellan.Screen

class BridgeNavigator {
    companion object Companion {
        const val TAG: String = "BridgeNavigator"

        /**
         * The class name must be fully qualified and have a public no-argument constructor, or
         * forName or newInstance throws.
         */
        fun pushScreen(router: Navigator?, screen: ScreenDefinition) {
            try {
                val controller = Class.forName(
                        screen.screenClass
                ).newInstance() as? Screen<*>
                // A class that is not a Screen, or a null router, is dropped with no log.
                if (controller != null && router != null) {
                    router.goTo(controller)
                }
            } catch (oops: Exception) {
                // goTo runs inside the try too, so its exceptions also get this "does not exist"
                // warning.
                Log.w(
                        TAG,
                        screen.toString() + " does not exist"
                )
            }
        }

        fun replaceScreen(router: Navigator?, screen: ScreenDefinition) {
            try {
                val controller = Class.forName(
                        screen.screenClass
                ).newInstance() as? Screen<*>
                if (controller != null && router != null) {
                    router.replace(controller)
                }
            } catch (oops: Exception) {
                Log.w(
                        TAG,
                        screen.toString() + " does not exist"
                )
            }
        }
    }
}
