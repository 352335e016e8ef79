/*
 * Stand-in for androidx appcompat's resource class: the one attribute the app reads
 * (actionBarSize), mapped to the platform's.
 */
package androidx.appcompat

object R {
    object attr {
        const val actionBarSize: Int = android.R.attr.actionBarSize
    }
}
