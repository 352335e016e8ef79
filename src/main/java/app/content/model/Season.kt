package app.content.model

/**
 * A season of a series, keyed by its number where a source has seasons.
 */
class Season(
    var id: String = "",
    var number: Int = 0,
    var title: String = "",
    var episodes: List<Episode> = emptyList()
)
