package tv.floatleft.flicore.ui.account

import android.content.Context
import androidx.annotation.Keep
import com.wealthfront.magellan.Screen
import tv.floatleft.flicore.R
import lib.core.main.config.Sections
import tv.floatleft.flicore.data.domain.ITveRepository
import app.sdk.core.user.UserStore
import lib.core.main.ui.account.AccountView
import lib.core.main.ui.account.presenter.AccountPresenter
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity

/**
 * Account page.
 */
@Keep
open class AccountScreen(val fromScreen: String? = "") : Screen<AccountView>() {
  var contentRepository: ITveRepository? = null
  lateinit var accountPresenter: AccountPresenter
  override fun createView(context: Context?): AccountView = AccountView(context!!)

  override fun onShow(context: Context?) {
    super.onShow(context)
    // Sets the repository only when the tve section is enabled; otherwise the presenter gets null.
    // When set, app and its sessionTracker must be non-null and an ITveRepository, or the cast
    // throws.
    if (Sections.tve.isEnabled) contentRepository = (app?.sessionTracker as ITveRepository)
    // Builds a new presenter each time the screen is shown.
    accountPresenter = AccountPresenter(baseActivity, contentRepository)
    UserStore.setScreen(app?.currentScreen)
    baseActivity?.title = activity.resources.getString(R.string.settings)
    accountPresenter.attachScreen(this)
    // Falls back to an empty location code; isAuthenticated may stay null.
    accountPresenter.locationCode = app?.locationModel?.locationCode ?: ""
    accountPresenter.isAuthenticated = app?.locationModel?.isAuthenticated()
    accountPresenter.currentScreen = app?.currentScreen
    accountPresenter.attachView(view.accountView)
      baseActivity?.hideLoading()
  }
}
