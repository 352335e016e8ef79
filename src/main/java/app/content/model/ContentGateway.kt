/*
 * Declares the content source contract: token state is set and queried directly, data calls return
 * rx Observables, and fetchGuideDetails alone has a default.
 */
package app.content.model

import rx.Observable

/**
 * What the screens ask of a content source: the catalogue, a category's items, a series'
 * seasons and episodes, an item's details and the sign-in token.
 */
interface ContentGateway {
    fun setToken(token: Any?)

    fun hasToken(): Boolean

    /**
     * Seasons come as a map keyed by Int.
     */
    fun listSeasons(series: Series): Observable<Map<Int, Season>>

    fun listEpisodes(seasonId: String, season: Season): Observable<List<Episode>>

    fun listSeriesContent(series: Series): Observable<List<Episode>>

    fun signIn(): Observable<Any?>

    fun fetchCatalog(): Observable<List<Category>>

    fun fetchCategory(category: Category): Observable<Category>

    /**
     * Returns nothing, so callers get no signal of completion or failure.
     */
    fun clearCache()

    fun fetchMediaDetails(content: MediaItem): Observable<MediaItem>

    /** A source without guide details gives the guide back as it is. */
    fun fetchGuideDetails(guide: Guide, view: String?): Observable<Guide> = Observable.just(guide)
}
