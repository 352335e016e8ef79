/*
 * Fixes a LinearLayoutManager to a horizontal, non-reversed layout that other managers extend.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class HorizontalLinearLayoutManager(context: Context) : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
