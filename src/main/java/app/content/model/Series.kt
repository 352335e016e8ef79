package app.content.model

/**
 * A show: a cell in a series category, whose episodes load on demand.
 */
class Series(
    id: String = "",
    title: String = "",
    description: String = "",
    cellThumbnail: String = "",
    featuredCellThumbnail: String = "",
    var category: Category = Category(),
    var episodes: List<Episode> = emptyList()
) : BaseMediaItem(
    id = id,
    title = title,
    description = description,
    cellThumbnail = cellThumbnail,
    featuredCellThumbnail = featuredCellThumbnail,
    type = "series"
)
