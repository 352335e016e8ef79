/*
 * Both wrap Kotlin's lazy, whose default is synchronized, so the initializer runs once.
 */
package app.support.property.delegate

/**
 * Read-only delegates whose value is computed once, on first read.
 */
object PropertyDelegates {

    fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)

    fun <T> delegate(initializer: () -> T): Lazy<T> = lazy(initializer)
}
