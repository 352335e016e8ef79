package app.client.core.ui.springboard.movie.interactor

import app.content.download.manager.DownloadManager
import app.content.model.SessionTracker

/**
 * Springboard opened from search results: the item's own category is the more-content row.
 */
class SearchSpringboardInteractor(configLoader: DownloadManager, sessionTracker: SessionTracker) :
    DefaultSpringboardInteractor(configLoader, sessionTracker)
