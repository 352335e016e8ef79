/*
 * Adds debounced to Delegates; each call returns a new delegate with its own main-looper Handler,
 * so delegates never cancel one another.
 */
package tv.floatleft.flicore.util.extensions.delegates

import android.os.Handler
import android.os.Looper
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property whose value changes at once but whose onChange runs only once the value has stayed
 * put for delayMillis; a newer value cancels the pending call. onChange runs on the main thread
 * with the value it replaced and the settled value, and not at all when they are equal.
 */
fun <T> Delegates.debounced(initialValue: T, delayMillis: Long, onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit): ReadWriteProperty<Any?, T> =
        object : ReadWriteProperty<Any?, T> {
            private val handler = Handler(Looper.getMainLooper())
            private var value = initialValue
            // The last value handed to onChange as newValue, kept apart from value so getValue can
            // run ahead of it.
            private var settled = initialValue

            override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

            override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
                this.value = value
                // Drops the pending call; with a delay of 300, sets at 0 and 100 ms give one call
                // at 400 ms, from the initial value to the second.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    val old = settled
                    settled = value
                    if (old != value) onChange(property, old, value)
                }, delayMillis)
            }
        }
