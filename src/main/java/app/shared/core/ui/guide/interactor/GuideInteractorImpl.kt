/*
 * Fetches guide options, details and channels from EndpointFeed. Each result goes to an
 * error-or-result callback, called once, with exactly one of the two arguments non-null.
 */
package app.shared.core.ui.guide.interactor

import app.content.download.manager.DownloadManager
import app.content.model.Guide
import lib.shared.core.data.EndpointFeed
import tv.floatleft.flicore.config.FLIConfigModel

/**
 * The guide from the content server: the config endpoints guideOptions, guideDetails and guide
 * (the latter with the country as its "country" parameter).
 */
class GuideInteractorImpl(private val configLoader: DownloadManager, private val config: FLIConfigModel) : GuideInteractor {

    override fun loadMenuOptions(callback: (Throwable?, List<String>?) -> Unit) {
        // The first argument is the error on failure and null on success; the second is the
        // reverse.
        EndpointFeed.strings("guideOptions").subscribe({ callback(null, it) }, { callback(it, null) })
    }

    override fun loadOtherDetails(callback: (Throwable?, Map<String, String>?) -> Unit) {
        EndpointFeed.details("guideDetails").subscribe({ callback(null, it) }, { callback(it, null) })
    }

    /**
     * The channels come in guide order; startIndex is the first channel whose programme is on
     * now (flagged "live"), else 0.
     */
    override fun loadGuide(guide: Guide, selection: String, callback: (Throwable?, Guide?) -> Unit) {
        // Fills the passed guide in place and emits that same instance, so the caller's object
        // holds the result.
        EndpointFeed.objects("guide", mapOf("country" to selection)).map { entries ->
            guide.channels = entries.map(EndpointFeed::toMediaItem)
            // Only a Boolean true counts as live. Example: flags false, true, true give index 1;
            // with none live, indexOfFirst gives -1, which is raised to 0.
            guide.startIndex = entries.indexOfFirst { it["live"] == true }.coerceAtLeast(0)
            guide
        }.subscribe({ callback(null, it) }, { callback(it, null) })
    }
}
