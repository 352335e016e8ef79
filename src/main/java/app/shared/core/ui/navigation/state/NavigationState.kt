/*
 * Holds one process-wide flag; @Volatile makes a write on one thread visible to reads on others.
 */
package app.shared.core.ui.navigation.state

/**
 * Whether screen navigation is active, as a grid screen sets it when it subscribes.
 */
object NavigationState {
    @Volatile private var active = false

    fun setActive(active: Boolean) {
        this.active = active
    }
}
