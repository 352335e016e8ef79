/*
 * A base for activity presenters: attachView replaces any earlier view, and unbind drops it so no
 * view is held.
 */
package app.ui.base.presenter

import app.ui.base.BaseActivity

/**
 * A presenter working for an activity: it drives one attached view at a time.
 */
abstract class BasePresenter<V, P>(protected val host: BaseActivity?) {
    /**
     * The host passed to the constructor may itself be null.
     */
    protected var attachedView: V? = null

    open fun attachView(view: V) {
        attachedView = view
    }

    open fun unbind() {
        attachedView = null
    }
}
