package app.core.analytics.tracking

import q.a.d.i.events.BaseEvent
import tv.floatleft.flicore.session.SessionManager2

/** Hands event to every tracker, as SessionManager2.track does. */
fun SessionManager2.trackEvent(event: BaseEvent) = SessionManager2.track(event)
