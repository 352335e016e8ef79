/*
 * Base for the loaders behind the home screens. Subclasses supply catalog and content, and the
 * public methods combine them, run them through deliver and write the loaded items back into the
 * callers' own Category objects. With concatMap the categories load one after another, in order.
 * refreshContent writes items only after every category has loaded, so one failure leaves them all
 * unchanged, while subscribeToCategories fills each category as it arrives. By default there is no
 * stored resume position and access is allowed.
 */
package tv.floatleft.flicore.ui.home.interactor

import app.content.model.Category
import app.content.model.MediaItem
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * What the home screens load their rows with: the categories, then each category's items. The
 * requests run on the io scheduler and every callback comes on the main thread, with either an
 * error or the result.
 *
 * @param categories the categories a screen starts with; when not empty they are the ones loaded
 * instead of the catalogue.
 */
abstract class HomeInteractor(private val categories: List<Category>) {

    /** The catalogue's categories, before their items are loaded; may come in several parts. */
    protected abstract fun catalog(): Observable<List<Category>>

    /** The category with its items. */
    protected abstract fun content(category: Category): Observable<Category>

    /**
     * A non-empty constructor list is delivered as it is, without calling catalog at all; on an
     * error the callback gets an empty list.
     */
    fun loadCategories(callback: (Throwable?, List<Category>) -> Unit): Subscription =
        deliver(if (categories.isNotEmpty()) Observable.just(categories) else wholeCatalog())
            .subscribe({ callback(null, it) }, { callback(it, emptyList()) })

    /**
     * Loads the items of each of [categories] in order, into the categories themselves.
     */
    fun refreshContent(categories: List<Category>, callback: (Throwable?, List<Category>) -> Unit): Subscription =
        deliver(Observable.from(categories).concatMap(::load).toList())
            .subscribe({ loaded -> loaded.forEach(::fill); callback(null, categories) }, { callback(it, categories) })

    /**
     * Like [refreshContent], with a callback for each category as its items arrive.
     */
    fun subscribeToCategories(categories: List<Category>, callback: (Throwable?, Category?) -> Unit): Subscription =
        deliver(Observable.from(categories).concatMap(::load))
            .subscribe({ callback(null, fill(it)) }, { callback(it, null) })

    /** The position playback of [content] stopped at before, or null when none is stored. */
    open fun fetchResumePosition(content: MediaItem, callback: (Throwable?, Long?) -> Unit) {
        // The default reports no stored position and no error, and it calls back at once on the
        // caller's thread rather than the main thread.
        callback(null, null)
    }

    /** Whether the user may load this screen's content; an error when not. */
    open fun checkAuth(callback: (Throwable?, Boolean?) -> Unit) {
        // The default allows access at once, calling back on the caller's thread.
        callback(null, true)
    }

    /** The parts of the catalogue in one list, each category once (by name, the first kept). */
    private fun wholeCatalog(): Observable<List<Category>> =
        catalog().toList().map { parts -> parts.flatten().distinctBy { it.name } }

    /** The category with the one its items were loaded into anew, read off the main thread. */
    private fun load(category: Category): Observable<Pair<Category, Category>> = content(category.toLoad()).map { category to it }

    /** Puts the loaded items into the category, on the main thread where the rows read them. */
    private fun fill(loaded: Pair<Category, Category>): Category = loaded.first.apply { items = loaded.second.items }

    /**
     * subscribeOn moves the upstream work, including the catalog and content calls, onto io, and
     * observeOn posts every result and error to the main thread, where fill writes the items.
     */
    protected fun <T> deliver(source: Observable<T>): Observable<T> =
        source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
