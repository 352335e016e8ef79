/*
 * One shared DebugFlag instance for the whole app.
 */
package app.core

import app.support.DebugFlag

/** Debug logging (LogcatDebug): caller info, call traces, view borders; off unless -Dflicore.debug=true. */
object DebugSettings {
    val state = DebugFlag("flicore.debug")
}
