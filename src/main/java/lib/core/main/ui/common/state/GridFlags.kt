package lib.core.main.ui.common.state

/**
 * Shared state of the grid screens.
 */
object GridFlags {

    /**
     * Whether the grid is shown; a grid screen clears it when it subscribes.
     */
    var visible: Boolean = true
}
