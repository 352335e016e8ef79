/*
 * The contract the home view fulfils: whether the user is signed in, and the categories to show as
 * rows.
 */
package tv.app.core.ui.home.contract

import app.content.model.Category

/**
 * What the home screen asks of the view that shows its rows.
 */
interface HomeContentCallbacks {

    val isAuthenticated: Boolean

    fun setCategories(categories: List<Category>)
}
