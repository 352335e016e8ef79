package tv.floatleft.flicore.ui.base.contracts.display

/**
 * A screen view that keeps its own orientation when navigation reaches it.
 */
interface OrientationLockedView
