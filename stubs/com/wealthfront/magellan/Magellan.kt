/*
 * Stand-in for the magellan navigation library (com.wealthfront.magellan): Navigator with its back
 * stack, NavigationListener, ActionBarConfig, NavigationType, BaseScreenView and the
 * ScreenContainer the screens' views are shown in. Only the members the app calls are here.
 */
package com.wealthfront.magellan

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.wealthfront.magellan.transitions.DefaultTransition

/** Told the action-bar state after every navigation. */
interface NavigationListener {
    fun onNavigate(actionBarConfig: ActionBarConfig?)
}

/** Action-bar state after a navigation. */
class ActionBarConfig(private val visible: Boolean, private val animated: Boolean) {
    fun visible(): Boolean = visible
    fun animated(): Boolean = animated
}

/** Navigation type; NO_ANIM navigates without animation. */
enum class NavigationType { NO_ANIM }

/** A screen's view; the navigator sets its screen when showing it. */
open class BaseScreenView<S : Screen<*>>(context: Context) : FrameLayout(context) {
    lateinit var screen: S
}

/** The container in the activity's layout that shows the current screen's view. */
class ScreenContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

class Navigator private constructor(root: Screen<*>) {
    private val history = mutableListOf(root)
    private var activity: Activity? = null
    private var container: ViewGroup? = null
    private var resumed = false

    class Builder internal constructor(private val root: Screen<*>) {
        /** The transition between screens; this stand-in swaps views without animation. */
        fun transition(transition: DefaultTransition): Builder = this

        fun build(): Navigator = Navigator(root)
    }

    companion object {
        private const val KEY_VIEW_STATE = "magellan-view-state"

        @JvmStatic
        fun withRoot(root: Screen<*>): Builder = Builder(root)
    }

    fun currentScreen(): Screen<*> = history.last()

    /** True at the root of the back stack. */
    fun atRoot(): Boolean = history.size == 1

    fun goTo(screen: Screen<*>) = navigate { history.add(screen) }

    fun replace(screen: Screen<*>) = navigate { history[history.size - 1] = screen }

    /** Shows a screen on top of the current one, as goTo does (the springboard opens the player with it). */
    fun show(screen: Screen<*>) = goTo(screen)

    /** Goes back one screen; false at the root. */
    fun goBack(): Boolean {
        if (atRoot()) return false
        navigate { history.removeAt(history.size - 1) }
        return true
    }

    /** Goes back to the root screen. */
    fun goBackToRoot(type: NavigationType) = navigate { while (history.size > 1) history.removeAt(history.size - 1) }

    /** Rewrites the back stack; the screen on top afterwards is shown. */
    fun rewriteHistory(rewrite: (MutableList<Screen<*>>) -> Unit) = navigate { rewrite(history) }

    /** Saves the current screen's view state into the activity's state. */
    fun onSaveInstanceState(outState: Bundle?) {
        val view = currentScreen().view ?: return
        val states = SparseArray<Parcelable>()
        view.saveHierarchyState(states)
        outState?.putSparseParcelableArray(KEY_VIEW_STATE, states)
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = activity
        // Takes the first ScreenContainer found, or none, unlike Magellan, which throws unless one
        // has the id magellan_container.
        container = findContainer(activity.window.decorView)
        showView(currentScreen(), false)
        savedInstanceState?.getSparseParcelableArray<Parcelable>(KEY_VIEW_STATE)?.let {
            currentScreen().view?.restoreHierarchyState(it)
        }
    }

    fun onResume() {
        resumed = true
        currentScreen().onResume(activity)
    }

    fun onPause() {
        currentScreen().onPause(activity)
        resumed = false
    }

    fun onDestroy() {
        if (activity != null) hideView(currentScreen())
        activity = null
        container = null
    }

    private fun navigate(change: () -> Unit) {
        if (activity == null) return change()
        hideView(currentScreen())
        change()
        showView(currentScreen(), true)
    }

    private fun showView(screen: Screen<*>, animated: Boolean) {
        val activity = activity ?: return
        val view = screen.showIn(activity, this)
        container?.addView(view)
        if (resumed) screen.onResume(activity)
        (activity as? NavigationListener)?.onNavigate(ActionBarConfig(screen.shouldShowActionBar(), animated))
    }

    private fun hideView(screen: Screen<*>) {
        if (resumed) screen.onPause(activity)
        screen.view?.let { container?.removeView(it) }
        screen.hideFromNavigator()
    }

    private fun findContainer(view: View): ScreenContainer? = view as? ScreenContainer
        ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { findContainer(group.getChildAt(it)) }
        }
}
