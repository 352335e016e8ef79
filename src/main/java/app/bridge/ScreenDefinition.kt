/*
 * Holds a screen's class name for BridgeNavigator, plus an authRequired flag that defaults to
 * false.
 */
package app.bridge

data class ScreenDefinition(val screenClass: String, val authRequired: Boolean = false)
