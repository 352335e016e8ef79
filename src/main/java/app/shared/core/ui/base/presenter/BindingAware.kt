/*
 * Lets a presenter expose the screen it serves, null when unbound.
 */
package app.shared.core.ui.base.presenter

/**
 * Holds the screen a presenter works for while it is bound.
 */
interface BindingAware<S> {
    var screen: S?
}
