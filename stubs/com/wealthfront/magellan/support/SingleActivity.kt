/*
 * Stand-in for magellan's SingleActivity: creates the Navigator from createNavigator(), shows its
 * screens in the layout's ScreenContainer once onCreate has set the content, forwards resume/pause
 * and back to it, and serves it to the app as SingleActivity.getNavigator().
 */
package com.wealthfront.magellan.support

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.wealthfront.magellan.Navigator

abstract class SingleActivity : AppCompatActivity() {
    private lateinit var navigator: Navigator

    /** Creates this activity's navigator. */
    abstract fun createNavigator(): Navigator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes a new navigator, and so a new back stack, on each create; magellan's keeps its
        // first one across recreation.
        navigator = createNavigator()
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
        if (!navigator.currentScreen().handleBack() && !navigator.goBack()) super.onBackPressed()
    }

    companion object {
        private var current: Navigator? = null

        @JvmStatic
        fun getNavigator(): Navigator = current!!
    }
}
