/*
 * The id is a random UUID unless one is given; startedAt is the wall clock at creation.
 */
package media.app.core.tracking.tracker

import java.util.UUID

/**
 * One viewing of the player screen; the playback and ads trackers label their hits with its id.
 */
class PlaybackSession(val id: String = UUID.randomUUID().toString()) {
    val startedAt: Long = System.currentTimeMillis()
}
