package lib.shared.core.messaging.events

/**
 * Posted on the EventBus when a screen starts (true) or ends (false) loading.
 */
class LoadingStateEvent(val isLoading: Boolean)
