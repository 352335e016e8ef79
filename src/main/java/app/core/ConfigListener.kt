/*
 * On a completed download event, subscribes to the config loader's errors and shows each non-empty
 * message over the current screen's view.
 */
package app.core

import android.view.ViewGroup
import app.content.download.manager.event.DownloadCompleteEvent
import com.wealthfront.magellan.support.SingleActivity
import rx.functions.Action1

class ConfigListener(val app: App) : Action1<DownloadCompleteEvent> {

    override fun call(messageEvent: DownloadCompleteEvent) {
        if (messageEvent.isComplete()) {
            app.configLoader?.observeErrors { _, message ->
                if (message != null && message.isNotEmpty()) {
                    // Requires the current screen's view to be a ViewGroup.
                    val viewGroup: ViewGroup = SingleActivity.getNavigator().currentScreen().getView() as ViewGroup
                    app.visibilityManager.show(message, viewGroup)
                }
            }
        }
    }
}
