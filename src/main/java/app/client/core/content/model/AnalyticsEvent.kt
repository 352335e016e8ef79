/*
 * getEventType tells the two kinds apart by favorite alone: any non-null favorite gives
 * "favorite", otherwise "user_action", even when userAction is also null.
 */
package app.client.core.content.model

import q.a.d.i.events.BaseEvent

/**
 * A viewer's change to an item, posted when the content service confirms it: favourite set or
 * cleared, or the item's user action (like/dislike) changed.
 */
class AnalyticsEvent(
    val categoryId: String,
    val itemId: String,
    val favorite: Boolean? = null,
    val userAction: String? = null
) : BaseEvent() {
    override fun getEventType(): String = if (favorite != null) "favorite" else "user_action"
}
