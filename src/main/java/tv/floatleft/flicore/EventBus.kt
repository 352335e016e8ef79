/*
 * A serialized publish subject, so events can be posted from any thread. Observers get only the
 * events posted after they subscribe, and ofType also lets subclasses through.
 */
package tv.floatleft.flicore

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/** App-wide events: whatever is posted reaches the current observers of its type. */
object EventBus {
    private val bus = SerializedSubject(PublishSubject.create<Any>())

    fun post(event: Any) = bus.onNext(event)

    fun <T> observe(type: Class<T>): Observable<T> = bus.ofType(type)
}
