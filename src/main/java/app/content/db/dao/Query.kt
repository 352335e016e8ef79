/*
 * Defers a DAO lookup so callers choose when, and on which thread, it runs.
 */
package app.content.db.dao

/** A lookup prepared by a DAO; execute() runs it on the calling thread. */
class Query<T>(private val run: () -> T) {
    fun execute(): T = run()
}
