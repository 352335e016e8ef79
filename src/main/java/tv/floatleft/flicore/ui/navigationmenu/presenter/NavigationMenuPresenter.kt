/*
 * Holds the menu state between the activity and its list view: the open flag, the media item and
 * the selected entry. attachView links the view in both directions and fills it. detachView, which
 * PresenterBinder calls when the presenter is registered there, unlinks the view, and view calls
 * are skipped after that. The entries are read afresh from AppHolder's config on every refresh and
 * every selection lookup.
 */
package tv.floatleft.flicore.ui.navigationmenu.presenter

import android.app.Activity
import android.view.View
import app.bridge.ScreenDefinition
import app.content.model.MediaItem
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.base.presenter.PresenterBinder
import tv.floatleft.flicore.ui.navigationmenu.NavigationMenuListener
import tv.floatleft.flicore.ui.navigationmenu.view.NavigationMenuListView

/**
 * Drives the side menu of an activity that is its NavigationMenuListener: lists the configured menu items by order, sends a chosen item to the
 * activity as a screen definition, opens and closes the menu and shows whether media is live.
 */
class NavigationMenuPresenter(private val activity: Activity) : PresenterBinder.Bindable {
    private var view: NavigationMenuListView? = null
    var isMenuOpen = false
        private set
    var mediaItem: MediaItem? = null
        private set
    /**
     * The setter highlights the new selection in the view when one is attached, and null clears
     * every highlight.
     */
    var selectedMenuItem: FLIConfigModel.MenuItem? = null
        set(value) {
            field = value
            view?.select(value)
        }

    fun attachView(view: NavigationMenuListView) {
        this.view = view
        view.presenter = this
        // Refreshing right after linking shows the current entries and selection at once.
        refresh()
    }

    override fun detachView() {
        view?.presenter = null
        view = null
    }

    fun refresh() {
        view?.setOptions(menuEntries())
        view?.select(selectedMenuItem)
    }

    /**
     * The cast throws when the activity does not implement NavigationMenuListener. The entry's
     * screenType becomes a ScreenDefinition, so this presenter reports choices only through
     * onDefinitionSelected.
     */
    fun onOptionSelected(option: Map.Entry<String, FLIConfigModel.MenuItem>) {
        (activity as NavigationMenuListener).onDefinitionSelected(ScreenDefinition(option.value.screenType()), option.value)
    }

    /**
     * The flag changes even when no view is attached, and focus moves to the view only when the
     * menu opens.
     */
    fun setMenuOpen(open: Boolean) {
        isMenuOpen = open
        view?.let {
            it.visibility = if (open) View.VISIBLE else View.GONE
            if (open) it.requestFocus()
        }
    }

    fun closeMenu() = setMenuOpen(false)

    fun setLive(isLive: Boolean) {
        view?.setLive(isLive)
    }

    fun setMediaItem(item: MediaItem?) {
        mediaItem = item
        // A null item counts as not live and hides the badge.
        setLive(item?.isLive ?: false)
    }

    /** Selects the entry that opens screen, else the entry at position. */
    fun setScreenOnMenu(screen: String, position: Int?) {
        // A screenType match wins over position. With three entries and no match, position 1
        // selects the second entry, while position 5 or a null position makes the selection null.
        val entries = menuEntries()
        selectedMenuItem = (entries.firstOrNull { it.value.screenType() == screen }
                ?: position?.let { entries.getOrNull(it) })?.value
    }

    /** Back on the home screen opens the menu; with the menu open or absent it leaves the app. */
    fun onHomeBack() {
        if (view != null && !isMenuOpen) setMenuOpen(true) else activity.finish()
    }

    fun handleDpadUp() {
        view?.requestFocus()
    }

    /**
     * Entries are sorted by each item's order value, and a missing menu or items map gives an
     * empty list. sortedBy is stable, so items with the same order keep the map's order.
     */
    private fun menuEntries(): List<Map.Entry<String, FLIConfigModel.MenuItem>> =
            (AppHolder.config.navigation.menu()?.items()?.entries ?: emptySet()).sortedBy { it.value.order() }
}
