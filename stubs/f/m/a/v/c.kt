/*
 * Stand-in for magellan's SingleActivity (f.m.a.v.c; com.wealthfront.magellan.support.SingleActivity
 * re-pointed here): creates the Navigator from r(), shows its screens in the layout's
 * ScreenContainer once onCreate has set the content, forwards resume/pause and back to it, and
 * serves it to the app as c.getNavigator() (also c.s()).
 */
package f.m.a.v

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import f.m.a.Navigator

abstract class c : AppCompatActivity() {
    private lateinit var navigator: Navigator

    /** Creates this activity's navigator. */
    abstract fun r(): Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigator = r()
        current = navigator
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        navigator.onCreate(this, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        navigator.onResume()
    }

    override fun onPause() {
        navigator.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        navigator.onDestroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        if (!navigator.l().handleBack() && !navigator.o()) super.onBackPressed()
    }

    companion object {
        private var current: Navigator? = null

        @JvmStatic
        fun getNavigator(): Navigator = current!!

        @JvmStatic
        fun s(): Navigator = getNavigator()
    }
}
