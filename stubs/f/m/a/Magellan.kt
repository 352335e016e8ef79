/*
 * Stand-in for the magellan navigation library (one package, f.m.a; the imports under
 * com.wealthfront.magellan are re-pointed here): Navigator with its back stack, the navigation
 * listener k_2, the action-bar state a, the navigation type l_2, the navigator interface m_2, the
 * screen view c and the ScreenContainer the screens' views are shown in. Members carry the names
 * the app calls; their meaning is read from the callers.
 */
package f.m.a

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import f.m.a.w.d_2

/** What the app's routers call on a navigator: u = go to (push), O = replace the top, l = current screen. */
interface m_2 {
    fun u(screen: p<*>)
    fun O(screen: p<*>)
    fun l(): p<*>
}

/** Navigation listener: b is told the action-bar state after every navigation. */
interface k_2 {
    fun b(config: a?)
}

/** Action-bar state after a navigation: c() = shown, a() = animated. */
class a(private val shown: Boolean, private val animated: Boolean) {
    fun c(): Boolean = shown
    fun a(): Boolean = animated
}

/** Navigation type; NO_ANIM navigates without animation. */
enum class l_2 { NO_ANIM }

/** A screen's view; the navigator sets its screen when showing it. */
open class c<S : p<*>>(context: Context) : FrameLayout(context) {
    lateinit var screen: S
}

/** The container in the activity's layout that shows the current screen's view. */
class ScreenContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)

class Navigator private constructor(root: p<*>) : m_2 {
    private val history = mutableListOf(root)
    private var activity: Activity? = null
    private var container: ViewGroup? = null
    private var resumed = false

    class Builder internal constructor(private val root: p<*>) {
        /** The transition between screens; this stand-in swaps views without animation. */
        fun h(transition: d_2): Builder = this

        fun build(): Navigator = Navigator(root)
    }

    companion object {
        private const val KEY_VIEW_STATE = "magellan-view-state"

        @JvmStatic
        fun withRoot(root: p<*>): Builder = Builder(root)
    }

    fun currentScreen(): p<*> = history.last()

    override fun l(): p<*> = currentScreen()

    /** True at the root of the back stack. */
    fun h(): Boolean = history.size == 1

    override fun u(screen: p<*>) = navigate { history.add(screen) }

    override fun O(screen: p<*>) = navigate { history[history.size - 1] = screen }

    /** Shows a screen on top of the current one, as u does (the springboard opens the player with it). */
    fun V(screen: p<*>) = u(screen)

    /** Goes back one screen; false at the root. */
    fun o(): Boolean {
        if (h()) return false
        navigate { history.removeAt(history.size - 1) }
        return true
    }

    /** Goes back to the root screen. */
    fun t(type: l_2) = navigate { while (history.size > 1) history.removeAt(history.size - 1) }

    /** Rewrites the back stack; the screen on top afterwards is shown. */
    fun A(rewrite: (MutableList<p<*>>) -> Unit) = navigate { rewrite(history) }

    /** Saves the current screen's view state into the activity's state. */
    fun L(outState: Bundle?) {
        val view = currentScreen().view ?: return
        val states = SparseArray<Parcelable>()
        view.saveHierarchyState(states)
        outState?.putSparseParcelableArray(KEY_VIEW_STATE, states)
    }

    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        this.activity = activity
        container = findContainer(activity.window.decorView)
        show(currentScreen(), false)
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
        if (activity != null) hide(currentScreen())
        activity = null
        container = null
    }

    private fun navigate(change: () -> Unit) {
        if (activity == null) return change()
        hide(currentScreen())
        change()
        show(currentScreen(), true)
    }

    private fun show(screen: p<*>, animated: Boolean) {
        val activity = activity ?: return
        val view = screen.showIn(activity, this)
        container?.addView(view)
        if (resumed) screen.onResume(activity)
        (activity as? k_2)?.b(a(screen.shouldShowActionBar(), animated))
    }

    private fun hide(screen: p<*>) {
        if (resumed) screen.onPause(activity)
        screen.view?.let { container?.removeView(it) }
        screen.hideFromNavigator()
    }

    private fun findContainer(view: View): ScreenContainer? = view as? ScreenContainer
        ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { findContainer(group.getChildAt(it)) }
        }
}
