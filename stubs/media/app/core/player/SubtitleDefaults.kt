/*
 * Stand-in for the player library's caption style defaults: the colours the next player draws
 * captions with.
 */
package media.app.core.player

object SubtitleDefaults {
    var foreground: String = "#FFFFFF"
        private set
    var background: String = "#000000"
        private set

    fun setForeground(color: String) {
        foreground = color
    }

    fun setBackground(color: String) {
        background = color
    }
}
