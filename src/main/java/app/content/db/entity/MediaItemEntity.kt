package app.content.db.entity

/**
 * A stored MediaItem row. key is the item's cacheKey; categoryId is the timestamp of the content
 * row (the category) the item was saved under, null when it was saved without one. JSON columns
 * hold the advisory, third-party info and playback info; castJson the cast joined by "*".
 * progress is the download's progress in percent (0 to 100).
 */
data class MediaItemEntity(
    val key: String,
    val categoryId: Long?,
    val index: Int,
    val id: String,
    val title: String,
    val description: String,
    val formattedDetails: String,
    val date: Long?,
    val contentCreator: String,
    val cellThumbnail: String,
    val featuredCellThumbnail: String,
    val springboardPoster: String,
    val springboardBackground: String,
    val isSponsored: Boolean,
    val brand: String,
    val extraInfo: String?,
    val additionalDetails: String,
    val isPromoted: Boolean?,
    val isEnabled: Boolean,
    val isDownloadable: Boolean,
    val advisoryJson: String?,
    val thirdPartyJson: String?,
    val subtitle: String,
    val videoInfoJson: String?,
    val rating: String,
    val duration: Int,
    val director: String,
    val castJson: String?,
    val sequenceNumber: Int?,
    val captionsUrl: String,
    val isPremium: Boolean,
    val isWatched: Boolean,
    val program: String,
    val isFavorite: Boolean,
    val isCompleted: Boolean,
    val deepLinkId: String,
    val isAvailable: Boolean,
    val streamId: String,
    val progress: Int = 0
)
