/*
 * Declares session calls as rx Observables: favourite calls give a Boolean, user-action calls give
 * a MediaItem, and start takes the activity the session runs in.
 */
package app.content.model

import android.app.Activity
import rx.Observable

/**
 * The viewer's session with the content service: favourites and like/dislike actions.
 */
interface SessionTracker {
    fun start(activity: Activity)

    fun addFavorite(item: MediaItem): Observable<Boolean>

    fun removeFavorite(item: MediaItem): Observable<Boolean>

    fun addUserAction(item: MediaItem): Observable<MediaItem>

    fun removeUserAction(item: MediaItem): Observable<MediaItem>

    /** The item's video info: stream URL, duration and token. */
    fun fetchVideoInfo(item: MediaItem): Observable<PlaybackTime>
}
