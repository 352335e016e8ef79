package app.common.core.analytics.events

/**
 * A cast device was connected or disconnected; action names which.
 */
class CastStateEvent(val action: String)
