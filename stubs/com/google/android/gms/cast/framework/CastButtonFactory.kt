/* Stand-in for the Cast framework's CastButtonFactory: the button needs no route selector here. */
package com.google.android.gms.cast.framework

import android.content.Context
import androidx.mediarouter.app.MediaRouteButton

object CastButtonFactory {
    @JvmStatic fun setUpMediaRouteButton(context: Context, button: MediaRouteButton) {
        // Only enables the button; Cast also gives it the route selector it uses to find cast
        // devices.
        button.isEnabled = true
    }
}
