/*
 * Default methods set and clear the binding; implementers only supply the property's storage.
 */
package app.ui.base.presenter

/**
 * Holds the object a presenter reports to while it is bound.
 */
interface BindingAware<B> {
    var binding: B?

    fun attachBinding(binding: B) {
        this.binding = binding
    }

    fun unbind() {
        binding = null
    }
}
