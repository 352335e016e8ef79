/*
 * A horizontal layout manager that adds no behavior of its own.
 */
package tv.floatleft.flicore.ui.custom.adapters

import android.content.Context

open class LiveLayoutManager(context: Context) : HorizontalLinearLayoutManager(context)
