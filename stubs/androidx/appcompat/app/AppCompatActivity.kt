/*
 * Stand-in for androidx appcompat's AppCompatActivity: the toolbar given to setSupportActionBar
 * becomes the platform action bar (the theme must have none of its own).
 */
package androidx.appcompat.app

import android.app.ActionBar
import android.app.Activity
import androidx.appcompat.widget.Toolbar

/**
 * Extends Activity, not FragmentActivity as appcompat's does, and supportActionBar is the platform
 * ActionBar, not appcompat's own ActionBar class.
 */
open class AppCompatActivity : Activity() {
    fun setSupportActionBar(toolbar: Toolbar?) = setActionBar(toolbar)

    val supportActionBar: ActionBar?
        get() = actionBar
}
