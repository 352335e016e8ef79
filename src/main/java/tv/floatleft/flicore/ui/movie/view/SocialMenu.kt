/*
 * A vertical menu inflated from a layout, hidden at the start and shown or hidden by toggle. Its
 * three entries forward their clicks to a ContentActions delegate, and bind marks the favourite
 * entry as selected from an advisory.
 */
package tv.floatleft.flicore.ui.movie.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.content.model.Advisory
import app.shared.core.ui.actions.content.ContentActions
import tv.floatleft.flicore.R

/**
 * The springboard's social menu: favourite, flag and more-info entries, opened by its toggle.
 */
class SocialMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private var delegate: ContentActions? = null

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.social_menu, this)
        visibility = View.GONE
        // Clicks made before setDelegate do nothing, because delegate is still null.
        findViewById<TextView>(R.id.social_favorite).setOnClickListener { delegate?.onFavoriteButtonClicked() }
        findViewById<TextView>(R.id.social_flag).setOnClickListener { delegate?.flagContent() }
        findViewById<TextView>(R.id.social_more_info).setOnClickListener { delegate?.onMoreInfoClicked() }
    }

    fun setDelegate(delegate: ContentActions) {
        this.delegate = delegate
    }

    fun toggle() {
        visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun bind(advisory: Advisory) {
        // Only the favourite state is read from the advisory, and setting the selected state lets
        // the entry's state-dependent drawables change its look.
        findViewById<TextView>(R.id.social_favorite).isSelected = advisory.isFavorite
    }
}
