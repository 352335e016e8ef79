package app.content.model

import java.util.Date

/**
 * What every row cell holds: media items, series and categories share these fields.
 */
open class BaseMediaItem(
    var index: Int = -1,
    var id: String = "",
    var title: String = "",
    var description: String = "",
    var formattedDetails: String = "",
    var cellThumbnail: String = "",
    var featuredCellThumbnail: String = "",
    var springboardPoster: String = "",
    var springboardBackground: String = "",
    var isSponsored: Boolean = false,
    var date: Date? = null,
    var contentCreator: String = "",
    var isAvailable: Boolean = false,
    var brand: String? = "",
    var extraInfo: String? = null,
    var type: String = "",
    var additionalDetails: String? = "",
    var isPromoted: Boolean? = null,
    var isEnabled: Boolean = true,
    var isDownloadable: Boolean = false
)
