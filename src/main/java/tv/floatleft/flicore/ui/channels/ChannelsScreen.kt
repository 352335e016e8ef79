/*
 * Shows a channel grid built on HomeScreen, optionally narrowed to one category given to the
 * constructor. Each subscribe rebuilds a ChannelsHomeInteractor from that category and the current
 * categories. It then requests content on first load, requests it again after hiding the splash
 * overlay when the grid flag is on, or else redraws the categories already loaded. Picking an item
 * opens SecondHomeScreen with TAG as its source.
 */
package tv.floatleft.flicore.ui.channels

import android.content.Context
import androidx.annotation.Keep
import tv.floatleft.flicore.EventBus
import tv.floatleft.flicore.R
import lib.core.main.config.Sections
import app.content.model.Category
import app.content.model.MediaItem
import lib.core.main.ui.LoginStateChanged
import lib.core.main.ui.base.screen.baseActivity
import lib.core.main.ui.base.screen.configLoader
import lib.core.main.ui.base.screen.locationModel
import lib.core.main.ui.base.screen.repository
import lib.core.main.ui.channels.interactor.ChannelsHomeInteractor
import lib.core.main.ui.common.state.GridFlags
import lib.core.main.ui.grid.ChannelsView
import tv.floatleft.flicore.ui.home.HomeScreen
import tv.floatleft.flicore.ui.secondhomescreen.SecondHomeScreen

@Keep
class ChannelsScreen(var category:Category? = null) : HomeScreen() {
  companion object {
    const val TAG : String = "GridScreen"
  }

  init {
    // A null category leaves the inherited categories as they are, while a given one narrows the
    // list to that single category.
    if (category !=  null) categories = listOfNotNull(category)
  }
  override fun onContentSelected(content: MediaItem, index: Int) {
    navigator.goTo(SecondHomeScreen(content, TAG))
  }

  override fun onSubscribe(context: Context?) {
    GridFlags.visible = false
    baseActivity?.title = context?.resources?.getString(R.string.grid)
    // Rebuilds the interactor on every subscribe. configLoader and repository must be non-null
    // here or the !! throws.
    homeInteractor = ChannelsHomeInteractor(configLoader!!, repository!!, categories, category)
    if (!isContentLoaded) {
      requestContentData()
    } else if (Sections.layout.flags.isGridEnabled) {
      baseActivity?.hideSplashOverlay()
      requestContentData()
    } else {
      displayAllCategoriesContent()
    }
    view.refresh()
    baseActivity?.refresh()
    // Posts false when locationModel is null, so a missing location is reported as logged out.
    EventBus.post(LoginStateChanged(locationModel?.isAuthenticated() ?: false))
  }

  override fun createView(context: Context?): ChannelsView {
    return ChannelsView(context!!)
  }

}
