package app.client.core.download

/**
 * Progress of one download, posted on the EventBus: the item's cache key and the percentage done
 * (-1 when the download failed).
 */
class DownloadEvent(val cacheKey: String, val progress: Int)
