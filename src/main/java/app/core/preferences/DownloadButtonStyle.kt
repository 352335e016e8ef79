package app.core.preferences

/**
 * How a running download shows on the springboard's download button: an icon or a checked switch.
 */
enum class DownloadButtonStyle {
    ICON,
    SWITCH
}
