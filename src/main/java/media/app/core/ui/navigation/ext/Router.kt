/*
 * Wraps a navigator that may be null; without one, goBack does nothing and returns false.
 */
package media.app.core.ui.navigation.ext

import com.wealthfront.magellan.Navigator

/** Screen-level navigation over the app's navigator. */
class Router(private val navigator: Navigator?) {
    /** Leaves the current screen; false when there is nothing to go back to. */
    fun goBack(): Boolean = navigator?.goBack() ?: false
}

/**
 * Can be called on a null navigator.
 */
fun Navigator?.router(): Router = Router(this)
