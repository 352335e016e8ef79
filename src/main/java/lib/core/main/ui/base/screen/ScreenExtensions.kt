/*
 * Derives a screen's activity, application and services through safe casts, so each is null when
 * the screen has no activity or it is not of the app's types. addSubscription keeps one Rx
 * subscription per screen in a shared map.
 */
package lib.core.main.ui.base.screen

import app.core.App
import app.ui.base.BaseActivity
import com.wealthfront.magellan.Screen
import rx.Subscription
import java.util.WeakHashMap

/** What a screen reaches through its activity: the activity, the application and its services. */
val Screen<*>.baseActivity: BaseActivity? get() = activity as? BaseActivity

val Screen<*>.app: App? get() = activity?.application as? App

val Screen<*>.repository get() = app?.repository

val Screen<*>.configLoader get() = app?.configLoader

val Screen<*>.locationModel get() = app?.locationModel

/**
 * The keys are weak, so the map does not keep a discarded screen alive.
 */
private val screenSubscriptions = WeakHashMap<Screen<*>, Subscription>()

/** Keeps one live subscription per screen: a new one ends the one it replaces. */
fun Screen<*>.addSubscription(subscribe: () -> Subscription?) {
    screenSubscriptions.remove(this)?.unsubscribe()
    // When subscribe returns null the screen is left with no entry, after the previous
    // subscription has already been ended.
    subscribe()?.let { screenSubscriptions[this] = it }
}
