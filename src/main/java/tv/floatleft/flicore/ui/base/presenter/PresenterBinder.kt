/*
 * Keeps, for each activity, the presenters registered against it, so that unregistering one
 * detaches its view. The map holds its activities weakly, so an activity's list disappears once
 * the activity is no longer referenced elsewhere.
 */
package tv.floatleft.flicore.ui.base.presenter

import android.app.Activity
import java.util.WeakHashMap

/**
 * Ties presenters to the activity they serve; unregistering detaches the presenter's view.
 */
object PresenterBinder {
    interface Bindable {
        fun detachView()
    }

    private val bound = WeakHashMap<Activity, MutableList<Bindable>>()

    fun register(activity: Activity, presenter: Bindable) {
        bound.getOrPut(activity) { mutableListOf() }.add(presenter)
    }

    fun unregister(activity: Activity, presenter: Bindable) {
        // detachView runs only when the presenter was in that activity's list, so a second
        // unregister, or one for an unknown activity, does nothing.
        if (bound[activity]?.remove(presenter) == true) presenter.detachView()
    }

}
