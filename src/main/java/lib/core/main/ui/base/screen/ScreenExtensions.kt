package lib.core.main.ui.base.screen

import app.core.App
import app.ui.base.BaseActivity
import f.m.a.p
import rx.Subscription
import java.util.WeakHashMap

/** What a screen reaches through its activity: the activity, the application and its services. */
val p<*>.baseActivity: BaseActivity? get() = activity as? BaseActivity

val p<*>.app: App? get() = activity?.application as? App

val p<*>.repository get() = app?.repository

val p<*>.configLoader get() = app?.configLoader

val p<*>.locationModel get() = app?.locationModel

private val screenSubscriptions = WeakHashMap<p<*>, Subscription>()

/** Keeps one live subscription per screen: a new one ends the one it replaces. */
fun p<*>.addSubscription(subscribe: () -> Subscription?) {
    screenSubscriptions.remove(this)?.unsubscribe()
    subscribe()?.let { screenSubscriptions[this] = it }
}
