/*
 * A base for presenters that hold a context and one view; attach the view before calling
 * initialize.
 */
package app.shared.core.ui.base.presenter

import android.content.Context

/**
 * A presenter that drives one attached view; initialize starts it once bound.
 */
abstract class BasePresenter<V, C>(protected val context: Context) {
    /**
     * Null until attachView; nothing here clears it.
     */
    var view: V? = null

    open fun attachView(view: V) {
        this.view = view
    }

    open fun initialize() {}
}
