package app.content.model

import java.util.Date

/**
 * One playable episode of a series; index is its place in the series feed.
 */
class Episode(
    index: Int = -1,
    id: String = "",
    title: String = "",
    description: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    date: Date? = null,
    videoInfo: PlaybackTime = PlaybackTime(),
    category: Category = Category(),
    var series: Series? = null
) : MediaItem(
    index = index,
    id = id,
    title = title,
    description = description,
    date = date,
    cellThumbnail = cellThumbnail,
    featuredCellThumbnail = featuredCellThumbnail,
    videoInfo = videoInfo,
    category = category,
    seriesId = series?.id
)
