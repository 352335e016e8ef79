/*
 * Extends ContentGateway with the screen list, the live media and lookup by id; the observables
 * and the looked-up item may be null.
 */
package tv.floatleft.flicore.data.domain

import app.content.model.BaseMediaItem
import app.content.model.ContentGateway
import app.content.model.MediaItem
import rx.Observable

/**
 * The TV-everywhere repository: the content gateway plus the screen list, the media now on air
 * and items by id.
 */
interface ITveRepository : ContentGateway {
    fun observeItems(): Observable<List<BaseMediaItem>>?
    fun observeCurrentMedia(): Observable<MediaItem>?
    fun getItem(id: String): BaseMediaItem?
}
