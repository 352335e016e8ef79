/*
 * Declares what a content source must offer, each call returning an RxJava Observable of raw feed,
 * section or sign-in data or of built models, with clearCache the only synchronous one.
 */
package app.content.source

import app.content.model.Episode
import app.content.model.Season
import app.content.model.Series
import app.model.feed.Feed
import app.model.feed.Section
import app.model.feed.SignInPayload
import rx.Observable

interface ContentDataStore {
    fun getSeriesContent(series: Series): Observable<Feed>

    fun clearCache()

    fun getSeasons(series: Series): Observable<Map<Int, Season>>

    fun getSeasonEpisodes(seasonId: String): Observable<List<Episode>>

    fun getAuthentication(): Observable<SignInPayload>

    val mainCategories: Observable<Section>

    /**
     * ContentRepository passes a category's name as this guid.
     */
    fun getCategoryContent(guid: String): Observable<Feed>
}
