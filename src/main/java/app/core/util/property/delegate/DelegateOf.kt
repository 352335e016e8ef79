package app.core.util.property.delegate

/**
 * A read-only delegate whose value is computed once, on first read.
 */
fun <T> delegateOf(initializer: () -> T): Lazy<T> = lazy(initializer)
