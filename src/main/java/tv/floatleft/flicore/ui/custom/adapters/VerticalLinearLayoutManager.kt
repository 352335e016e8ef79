/*
 * Fixes a LinearLayoutManager to a vertical, non-reversed layout that subclasses can extend.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class VerticalLinearLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
