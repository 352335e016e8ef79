/*
 * Time unit conversion.
 */
package app.support.util

import java.util.concurrent.TimeUnit

object TimeUtils {
    /**
     * Saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of overflowing.
     */
    fun toMilliseconds(seconds: Long): Long = TimeUnit.SECONDS.toMillis(seconds)
}
