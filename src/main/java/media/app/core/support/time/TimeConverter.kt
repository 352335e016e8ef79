/*
 * Both conversions use integers, and millisToSeconds truncates, so 1999 ms gives 1 s.
 */
package media.app.core.support.time

/**
 * Converts between player milliseconds and the whole seconds that cue points are held in.
 */
object TimeConverter {
    fun millisToSeconds(millis: Long): Long = millis / 1000L

    fun secondsToMillis(seconds: Long): Long = seconds * 1000L
}
