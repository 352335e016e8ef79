/*
 * Starts the external config download, if there is one.
 */
package app.core.startup

import android.content.Context
import app.core.App
import tv.floatleft.flicore.config.AppHolder

/** Start work: when the config names an external config, the app's config loader fetches it. */
class StartupTask(private val context: Context) {
    fun start() {
        // With no external config URL, or an application context that is not App, nothing is
        // downloaded.
        val url = AppHolder.config.externalConfigUrl ?: return
        (context.applicationContext as? App)?.configLoader?.download(url)
    }
}
