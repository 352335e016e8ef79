/*
 * Carries a single flag, read back through isComplete.
 */
package app.content.download.manager.event

/** Posted on the EventBus when the config loader has finished a download, failed or not. */
class DownloadCompleteEvent(private val complete: Boolean) {
    fun isComplete(): Boolean = complete
}
