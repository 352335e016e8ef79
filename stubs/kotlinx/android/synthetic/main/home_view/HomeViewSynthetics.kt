// Stand-in for the accessors that the Kotlin Android Extensions plugin generates for
// layout home_view: each view of the layout by its id, looked up on the view that holds it.
package kotlinx.android.synthetic.main.home_view

import android.view.View
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.custom.components.CustomRecyclerView

val View.rowList: CustomRecyclerView
    get() = findViewById(R.id.rowList)
