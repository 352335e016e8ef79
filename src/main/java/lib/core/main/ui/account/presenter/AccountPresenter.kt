/*
 * Holds the settings values as plain mutable fields. attachView reads them once, so they must be
 * set before it is called, and later changes are not pushed to the view.
 */
package lib.core.main.ui.account.presenter

import android.app.Activity
import app.content.model.Screen
import lib.core.main.ui.account.AccountView
import tv.floatleft.flicore.data.domain.ITveRepository
import tv.floatleft.flicore.ui.account.AccountScreen

/**
 * Fills the settings page from the values the account screen sets before attaching the view.
 */
class AccountPresenter(private val activity: Activity?, private val repository: ITveRepository?) {

    /**
     * Starts empty, and an empty code is passed to the string resource as it is.
     */
    var locationCode: String = ""
    /** Null counts as signed out. */
    var isAuthenticated: Boolean? = null
    var currentScreen: Screen? = null
    private var screen: AccountScreen? = null

    fun attachScreen(screen: AccountScreen) {
        this.screen = screen
    }

    fun attachView(view: AccountView) {
        view.showSettings(locationCode, isAuthenticated == true)
    }
}
