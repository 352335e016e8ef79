/*
 * Wraps a navigator so callers can step back without holding it; backStackOf builds one.
 */
package app.shared.core.ui.navigation.util

import com.wealthfront.magellan.Navigator

/** The navigator's back stack. */
class BackStack(private val navigator: Navigator) {
    /** Leaves the current screen; false at the root. */
    fun goBack(): Boolean = navigator.goBack()
}

fun backStackOf(navigator: Navigator): BackStack = BackStack(navigator)
