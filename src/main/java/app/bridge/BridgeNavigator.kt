package app.bridge

import android.util.Log
import f.m.a.m_2
import f.m.a.p

class BridgeNavigator {
    companion object Companion {
        const val TAG: String = "BridgeNavigator"

        /**
         * Any failure to load or instantiate the class, such as a missing class or no no-arg
         * constructor, is logged and swallowed.
         */
        fun pushScreen(router: m_2?, screen: ScreenDefinition) {
            try {
                val controller = Class.forName(
                        screen.screenClass
                ).newInstance() as? p<*>
                // A class that is not a p, or a null router, is dropped with no log.
                if (controller != null && router != null) {
                    router.u(controller)
                }
            } catch (oops: Exception) {
                Log.w(
                        TAG,
                        screen.toString() + " does not exist"
                )
            }
        }

        /**
         * Loading and failure rules match pushScreen.
         */
        fun replaceScreen(router: m_2?, screen: ScreenDefinition) {
            try {
                val controller = Class.forName(
                        screen.screenClass
                ).newInstance() as? p<*>
                if (controller != null && router != null) {
                    router.O(controller)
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
