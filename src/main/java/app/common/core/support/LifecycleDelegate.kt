/*
 * State changes only when the owner forwards the matching callback. lastResult keeps just the most
 * recent request and result codes, replacing earlier ones.
 */
package app.common.core.support

import android.app.Activity

/**
 * Follows an activity's lifecycle for the parts of the app that are not screens: the last step
 * the activity reached and the last result it was given.
 */
class LifecycleDelegate(private val activity: Activity) {
    var state: String = "initialized"
        private set
    var lastResult: Pair<Int, Int>? = null
        private set

    fun onCreate() {
        state = "created"
    }

    fun onResume() {
        state = "resumed"
    }

    fun onActivityResult(requestCode: Int, resultCode: Int) {
        lastResult = requestCode to resultCode
    }
}
