/*
 * Adapts the data store to the content gateway: each request goes to CtvDataStore, and feed,
 * section and sign-in results are reshaped by CatalogMapper inside the returned Observable, so
 * mapping runs only once a subscriber starts the fetch. Seasons and season episodes pass through
 * without mapping.
 */
package app.catalog.mapping

import app.content.model.Category
import app.content.model.ContentGateway
import app.content.model.Episode
import app.content.model.Guide
import app.content.model.MediaItem
import app.content.model.Season
import app.content.model.Series
import rx.Observable
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore

class ContentRepository(private val dataStore: CtvDataStore, private val mapper: CatalogMapper) : ContentGateway {

    override fun setToken(token: Any?) {
        // Stores the token on the data store; a null or non-String value makes the cast throw
        // instead of being stored.
        dataStore.token = token as String
    }

    /**
     * A token that is empty or only whitespace counts as none.
     */
    override fun hasToken(): Boolean = dataStore.token.isNotBlank()

    override fun listSeasons(series: Series): Observable<Map<Int, Season>> = dataStore.getSeasons(series)

    override fun listEpisodes(seasonId: String, season: Season): Observable<List<Episode>> = dataStore.getSeasonEpisodes(seasonId)

    /**
     * The mapper receives both the feed and the series it was fetched for.
     */
    override fun listSeriesContent(series: Series): Observable<List<Episode>> = dataStore.getSeriesContent(series).map { feed ->
        mapper.addEpisodes(feed, series)
    }

    override fun signIn(): Observable<Any?> {
        return this.dataStore.getAuthentication().map { signInPayload -> mapper.extractToken(signInPayload) }
    }

    override fun fetchCatalog(): Observable<List<Category>> {
        return this.dataStore.mainCategories.map { section ->
            mapper.buildCategories(section)
        }
    }

    override fun fetchCategory(category: Category): Observable<Category> {
        return this.dataStore.getCategoryContent(category.name).map { feed ->
            mapper.populateCategory(feed, category)
        }
    }

    override fun clearCache() {
        this.dataStore.clearCache()
    }

    override fun fetchMediaDetails(content: MediaItem): Observable<MediaItem> {
        return this.dataStore.requestFeaturedMedia(content).map { feed ->
            mapper.withVideoSource(feed, content)
        }
    }

    override fun fetchGuideDetails(guide: Guide, view: String?): Observable<Guide> {
        // Defers to the default from ContentGateway, so the data store is not consulted here.
        return super.fetchGuideDetails(guide, view)
    }
}
