package tv.floatleft.flicore.push

/** Asks for the push registration to be renewed. */
class PushRefreshEvent
