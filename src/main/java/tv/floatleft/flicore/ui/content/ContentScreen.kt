/*
 * Shows the content home screen and forwards menu key presses to it while it is subscribed. Each
 * subscribe sets the title and rebuilds a ContentHomeInteractor from the current categories. On
 * first load it requests content. When content is loaded and the row layout is on, it fetches the
 * categories again behind a loading indicator. Otherwise it redraws what is already loaded. The
 * key subscription opened in onSubscribe is closed in onUnsubscribe.
 */
package tv.floatleft.flicore.ui.content

import android.content.Context
import android.view.KeyEvent
import androidx.annotation.Keep
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import lib.core.main.config.Sections
import app.content.model.Category
import lib.core.main.data.domain.KeyPressEvent
import tv.floatleft.flicore.session.SessionManager
import lib.core.main.events.model.SessionStateEvent
import lib.core.main.ui.base.screen.addSubscription
import lib.core.main.ui.base.screen.baseActivity
import lib.core.main.ui.base.screen.configLoader
import lib.core.main.ui.base.screen.repository
import lib.core.main.ui.content.interactor.ContentHomeInteractor
import rx.Subscription
import tv.floatleft.flicore.ui.home.HomeScreen

@Keep
class ContentScreen : HomeScreen() {
  companion object {
    const val TAG : String = "ContentScreen"
  }
  private var menuKeys: Subscription? = null

  override fun onSubscribe(context: Context?) {
    baseActivity?.title = context?.resources?.getString(R.string.content)
    // configLoader and repository must be non-null here or the !! throws.
    homeInteractor = ContentHomeInteractor(configLoader!!, repository!!, categories)
    if (!isContentLoaded) {
      requestContentData(context)
    } else if (Sections.layout.flags.isRowEnabled) {
      baseActivity?.hideSplashOverlay()
      baseActivity?.showLoading()
      addSubscription {
        // An error hides the loader and shows a service error. Success redraws all categories and
        // publishes SessionStateEvent(false).
        homeInteractor?.subscribeToCategories(categories, { throwable: Throwable?, category: Category? ->
          if (throwable != null) {
            baseActivity?.hideLoading()
            showAndTrackServiceError()
          } else {
            displayAllCategoriesContent()
            SessionManager.publish(SessionStateEvent(false))
          }
        })
      }
    } else {
      displayAllCategoriesContent()
    }
    view.refresh()
    // Only the menu key is forwarded; other key presses are ignored. Ended in onUnsubscribe.
    menuKeys = EventBus.observe(KeyPressEvent::class.java).subscribe {
      if (it.keyCode == KeyEvent.KEYCODE_MENU) {
        onMenuKey(it.event)
      }
    }
  }

  override fun onUnsubscribe(context: Context?) {
    // Ends the key stream before the base teardown. The safe call covers an onUnsubscribe that had
    // no onSubscribe before it.
    menuKeys?.unsubscribe()
    super.onUnsubscribe(context)
  }
}
