/*
 * Screen view that shows a channel guide in an expandable list under a spinner of menu options.
 * showMenu fills the spinner and stores the same list in menuOptions. Picking an entry looks up
 * that position in menuOptions, keeps it in countryName and passes it to the CountryListener.
 * showGuide gives the guide's channels to GuideListAdapter and swaps the list in for the no-guide
 * panel, and showNoGuide does the reverse. The view asks for sticky immersive system UI on every
 * visibility change and asks for normal system UI when it is detached.
 */
package app.country.select

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner

import com.wealthfront.magellan.BaseScreenView

import tv.floatleft.flicore.R
import app.shared.core.config.AppConfig
import app.content.model.Guide
import app.ui.base.requesters.orientation.OrientationAware
import app.ui.base.requesters.orientation.OrientationRequestDelegate
import app.core.ui.base.requesters.systemui.SystemUiRequester
import app.core.ui.base.requesters.systemui.SystemUiVisibilityMode
import app.core.ui.base.requesters.systemui.SystemUiVisibilityRequestDelegate
import app.core.ui.common.adapter.GuideListAdapter
import app.ui.rows.dialog.view.DialogView
import app.core.ui.guide.view.GuideView
import app.core.util.property.delegate.delegateOf

import tv.floatleft.flicore.ui.simpleGuide.SimpleGuideScreen

class GuideMenuView(ctx: Context, private var content: Guide, private val delegate: CountryListener) :
    BaseScreenView<SimpleGuideScreen>(ctx),
    GuideView, OrientationAware, SystemUiRequester {
    private val appContext = ctx

    /**
     * as? yields null when the Context given to the constructor does not implement
     * OrientationRequestDelegate.
     */
    override val orientationRequestDelegate: OrientationRequestDelegate? by delegateOf { appContext as? OrientationRequestDelegate }

    override val systemUiVisibilityRequestDelegate: SystemUiVisibilityRequestDelegate? by delegateOf { appContext as? SystemUiVisibilityRequestDelegate }

    /**
     * Whatever is pending on it is cleared in onDetachedFromWindow.
     */
    private val handler = Handler()

    /**
     * Must match the list the spinner adapter was built from, because onItemSelected indexes it by
     * spinner position; showMenu sets both together.
     */
    var menuOptions = listOf<String>()

    var guideViewAdapter: GuideListAdapter? = null

    var dialog: DialogView? = null

    /**
     * Stays empty until the spinner first reports a selection.
     */
    var countryName = ""

    init {
        // Inflates into this view, so the findViewById calls below depend on ids in this layout.
        View.inflate(ctx, R.layout.simple_guide_view, this)

        updateForContext(ctx)

        setupGuideList()

        // A Spinner also reports its first selection once an adapter is set, so the delegate can
        // get menuOptions[0] without a tap.
        findViewById<Spinner>(R.id.guide_menu_picker).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                countryName = menuOptions.get(position)
                delegate.onCountrySelected(countryName)
            }
        }
    }

    /**
     * Case-insensitive match on each item's toString; e.g. items France, Spain and value "spain"
     * give 1. Gives 0 when nothing matches or the spinner is empty.
     */
    private fun findSpinnerPosition(spinner: Spinner, value: String): Int {
        for (position in 0 until spinner.count) {
            if (spinner.getItemAtPosition(position).toString().equals(value, true)) {
                return position
            }
        }

        return 0
    }

    private fun setupGuideList() {
        // Lifts the list's bottom by one nav menu item height on devices with a navigation menu,
        // else by 0.
        val bottomMargin = if (AppConfig.getInstance().getDeviceInfo().hasNavigationMenu()) appContext.resources.getDimension(R.dimen.nav_menu_item_height).toInt() else 0
        // The cast needs the list's parent in the layout to be a RelativeLayout.
        val layoutParams = findViewById<ExpandableListView>(R.id.guide_expandableListView).layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, bottomMargin)
        findViewById<ExpandableListView>(R.id.guide_expandableListView).layoutParams = layoutParams
        // Starts empty; rows arrive only through showGuide.
        guideViewAdapter = GuideListAdapter(appContext)
        findViewById<ExpandableListView>(R.id.guide_expandableListView).setAdapter(guideViewAdapter)

        // The first layout pass scrolls to content.startIndex and removes this listener, so later
        // passes (the user scrolling or expanding a group) keep the user's position.
        findViewById<ExpandableListView>(R.id.guide_expandableListView).getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Reads startIndex from the Guide passed to the constructor, not from one later
                // given to showGuide.
                findViewById<ExpandableListView>(R.id.guide_expandableListView).smoothScrollToPosition(content.startIndex)
                findViewById<ExpandableListView>(R.id.guide_expandableListView).getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Does nothing while guideViewAdapter is null.
     */
    fun applyColor(color: String) {
        guideViewAdapter?.setColor(color)
    }

    /**
     * A new adapter is built on each call, so the spinner's earlier selection is not kept.
     */
    override fun showMenu(menuList: List<String>) {
        menuOptions = menuList

        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, menuList)
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        findViewById<Spinner>(R.id.guide_menu_picker).adapter = adapter
    }

    /**
     * INVISIBLE, unlike GONE, keeps the panel's layout space.
     */
    override fun showGuide(guide: Guide) {
        findViewById<ExpandableListView>(R.id.guide_expandableListView).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.no_guide).visibility = View.INVISIBLE

        // Only the guide's channels are used; its startIndex is ignored here.
        this.guideViewAdapter?.setItems(guide.channels)
    }

    override fun showNoGuide() {
        findViewById<ExpandableListView>(R.id.guide_expandableListView).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.no_guide).visibility = View.VISIBLE
    }

    override fun setStartIndex(index: Int) {

        // Jumps at once, with no animation, and puts row index at the top edge (offset 0).
        findViewById<ExpandableListView>(R.id.guide_expandableListView).setSelectionFromTop(index, 0)



    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // The Context given to the constructor is used again, so its resources give the new
        // configuration's values.
        updateForContext(appContext)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // A null token removes every pending callback and message.
        handler.removeCallbacksAndMessages(null)
        requestSystemUiVisibility(SystemUiVisibilityMode.Normal.flags())
    }

    override fun onWindowSystemUiVisibilityChanged(visibility: Int) {
        super.onWindowSystemUiVisibilityChanged(visibility)
        // Asking again on each change means system bars that reappear are hidden again.
        requestSystemUiVisibility(SystemUiVisibilityMode.StickyImmersive.flags())
    }
}
