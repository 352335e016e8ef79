/*
 * Stand-in for androidx mediarouter's MediaRouteButton: a plain view the Cast stand-in is handed;
 * there are no media routes here to choose from.
 */
package androidx.mediarouter.app

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Draws no icon and opens no route chooser on click, unlike mediarouter's button.
 */
open class MediaRouteButton : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
