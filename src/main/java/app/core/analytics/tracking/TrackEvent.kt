package app.core.analytics.tracking

import q.a.d.i.events.BaseEvent
import tv.floatleft.flicore.session.SessionManager

/** Hands event to every tracker, as SessionManager.track does. */
fun SessionManager.trackEvent(event: BaseEvent) = SessionManager.track(event)
