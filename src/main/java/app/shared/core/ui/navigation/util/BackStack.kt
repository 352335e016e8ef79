package app.shared.core.ui.navigation.util

import f.m.a.Navigator

/** The navigator's back stack. */
class BackStack(private val navigator: Navigator) {
    /** Leaves the current screen; false at the root. */
    fun goBack(): Boolean = navigator.o()
}

fun backStackOf(navigator: Navigator): BackStack = BackStack(navigator)
