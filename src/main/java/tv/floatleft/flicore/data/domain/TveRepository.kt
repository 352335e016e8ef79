/*
 * Delegates every ContentGateway call to the wrapped gateway and adds the repository methods; only
 * observeItems() writes the list that getItem() searches.
 */
package tv.floatleft.flicore.data.domain

import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.ContentGateway
import app.content.model.MediaItem
import rx.Observable

/**
 * ITveRepository over a content gateway: the screen list is every item of the catalogue's
 * categories, loaded with them, the media on air is its first live item (an empty, not live item
 * when none is), and items are found by id in the screen list last loaded.
 */
class TveRepository(private val gateway: ContentGateway) : ITveRepository, ContentGateway by gateway {
    @Volatile private var items: List<BaseMediaItem> = emptyList()

    /**
     * Collects every catalogue emission and drops categories whose name repeats, keeping the
     * first. It then fetches the categories one after another, in order, and stores the combined
     * items once all have loaded.
     */
    override fun observeItems(): Observable<List<BaseMediaItem>>? = gateway.fetchCatalog().toList()
            .concatMap { parts -> Observable.from(parts.flatten().distinctBy { it.name }).concatMap(gateway::fetchCategory).toList() }
            .map { categories -> categories.flatMap { it.items }.also { items = it } }

    /**
     * Uses the items the catalogue's categories carry, without fetching each category.
     */
    override fun observeCurrentMedia(): Observable<MediaItem>? = catalogueItems().map { list ->
        list.filterIsInstance<MediaItem>().firstOrNull { it.isLive } ?: MediaItem()
    }

    /**
     * Null until observeItems() has finished a load; the first item with the id wins.
     */
    override fun getItem(id: String): BaseMediaItem? = items.firstOrNull { it.id == id }

    private fun catalogueItems(): Observable<List<BaseMediaItem>> =
            gateway.fetchCatalog().map { categories: List<Category> -> categories.flatMap { it.items } }
}
