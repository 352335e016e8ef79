/*
 * An extension on HomeContentView that gives its row list a vertical layout manager.
 */
package q.a.d.r.home

import android.content.Context
import kotlinx.android.synthetic.main.home_view.rowList
import tv.floatleft.flicore.ui.custom.adapters.VerticalLinearLayoutManager

/**
 * Lays the rows out one under another, before any category arrives.
 */
internal fun HomeContentView.initializeRows(ctx: Context) {
    rowList.layoutManager = VerticalLinearLayoutManager(ctx)
}
