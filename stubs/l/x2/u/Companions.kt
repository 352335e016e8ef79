/*
 * Stand-in for the obfuscated Kotlin runtime classes l.x2.u.i0 and l.x2.u.x that LogcatDebug
 * names: i0.e and x.h are the String and Int companion instances, which are logged by name
 * instead of being converted to JSON.
 */
package l.x2.u

object i0 {
    @JvmField
    val e: Any = String.Companion
}

object x {
    @JvmField
    val h: Any = Int.Companion
}
