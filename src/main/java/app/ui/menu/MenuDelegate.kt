package app.ui.menu

/**
 * The screen that owns the menu of rows a launch view shows.
 */
interface MenuDelegate
