package app.client.core.ui.springboard.movie.interactor

import app.content.download.manager.DownloadManager
import app.content.model.SessionTracker

/**
 * Springboard opened from a grid: the grid's category is the more-content row.
 */
class GridSpringboardInteractor(configLoader: DownloadManager, sessionTracker: SessionTracker) :
    DefaultSpringboardInteractor(configLoader, sessionTracker)
