/*
 * A vertical LinearLayout built from more_content_row_view: showContents rebuilds its cell list
 * and makes it visible, and hide collapses it. Clicks read listener at click time, so a listener
 * set later still applies.
 */
package tv.floatleft.flicore.ui.springboard.movie.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.content.model.BaseMediaItem
import app.content.model.Category
import app.content.model.MediaItem
import app.content.model.Series
import movie.springboard.morecontent.MoreContentSpringboardCallbacks
import tv.floatleft.flicore.R

/**
 * The springboard's "more content" row: a title and one cell per item; a selected cell is handed
 * to the listener (the springboard screen's MoreContentRowPresenter).
 */
class MoreContentRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    var listener: MoreContentSpringboardCallbacks? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.more_content_row_view, this)
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.more_content_title).text = title
    }

    fun showContents(category: Category, contents: List<BaseMediaItem>) {
        val cells = findViewById<LinearLayout>(R.id.more_content_items)
        // Cleared first so repeated calls replace the cells rather than append; an empty list
        // leaves no cells but still shows the row.
        cells.removeAllViews()
        contents.forEach { item ->
            val cell = View.inflate(context, R.layout.more_content_cell, null) as TextView
            cell.text = item.title
            // A MediaItem goes to onContentSelected and a Series to onMoreContentSelected; an item
            // of neither type does nothing when clicked.
            cell.setOnClickListener {
                (item as? MediaItem)?.let { listener?.onContentSelected(it) }
                (item as? Series)?.let { listener?.onMoreContentSelected(it) }
            }
            cells.addView(cell)
        }
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
