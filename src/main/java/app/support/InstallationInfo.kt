/*
 * Holds one layout flag from the configuration.
 */
package app.support

/** What the installed app's device layout offers, as the configuration sets it up. */
class InstallationInfo(private val navigationMenu: Boolean) {
    fun hasNavigationMenu(): Boolean = navigationMenu
}
