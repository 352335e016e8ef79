/*
 * Builds a vertical, focusable list whose first child is the live badge and whose other children
 * are the entry labels. setOptions rebuilds the labels from the presenter's entries and keeps each
 * label next to its menu item, so that select can match by id. Clicks go to the presenter that
 * attachView set.
 */
package tv.floatleft.flicore.ui.navigationmenu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.FLIConfigModel
import tv.floatleft.flicore.ui.navigationmenu.presenter.NavigationMenuPresenter

/**
 * The side menu: a live badge, then one entry per menu item, labelled with its key. A tap on an
 * entry goes to the presenter; the selected entry is highlighted.
 */
class NavigationMenuListView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var presenter: NavigationMenuPresenter? = null
    /**
     * Property initializers run before the init block that follows, so the badge already exists
     * when init adds it as the first child.
     */
    private val liveBadge = label(context.getString(R.string.live))
    private val entries = mutableListOf<Pair<FLIConfigModel.MenuItem, TextView>>()

    init {
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
        setBackgroundColor(context.resources.getColor(R.color.toolbar, null))
        liveBadge.visibility = GONE
        addView(liveBadge)
    }

    fun setOptions(options: List<Map.Entry<String, FLIConfigModel.MenuItem>>) {
        // Only entry views are removed, so the live badge stays at the top.
        entries.forEach { removeView(it.second) }
        entries.clear()
        options.forEach { option ->
            val entry = label(option.key)
            entry.isFocusable = true
            // The presenter is read at click time, so clicks after detachView do nothing.
            entry.setOnClickListener { presenter?.onOptionSelected(option) }
            entries.add(option.value to entry)
            addView(entry)
        }
    }

    fun select(menuItem: FLIConfigModel.MenuItem?) {
        // Entries are matched by id, so an item with the same id from a fresh config still
        // highlights; a null menuItem clears them all, and 0 gives a transparent background.
        entries.forEach { (item, entry) ->
            entry.setBackgroundColor(if (menuItem != null && item.id == menuItem.id)
                context.resources.getColor(R.color.menu_selected, null) else 0)
        }
    }

    fun setLive(isLive: Boolean) {
        liveBadge.visibility = if (isLive) VISIBLE else GONE
    }

    private fun label(text: String) = TextView(context).apply {
        this.text = text
        setPadding(32, 24, 32, 24)
        setTextColor(context.resources.getColor(R.color.text, null))
    }
}
