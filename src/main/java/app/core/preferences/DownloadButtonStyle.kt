package app.core.preferences

/** How a download in progress is shown: the config's downloads.buttonType, "icon" or "switch". */
enum class DownloadButtonStyle { ICON, SWITCH }
