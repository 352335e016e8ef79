/*
 * Stacks the home rows under a centred prompt text that starts hidden. Row calls are forwarded to
 * HomeContentView, and only the prompt's text and visibility are handled here. The no-content and
 * offline states belong to the rows, not the prompt.
 */
package app.shared.core.ui.home

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.content.model.Category
import app.content.model.MediaItem
import com.wealthfront.magellan.BaseScreenView
import q.a.d.r.home.HomeContentView
import tv.app.core.ui.home.contract.HomeContentCallbacks
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.home.HomeScreen

/**
 * The view of the home screens: the rows of [HomeContentView] (whose screen the HomeScreen sets
 * when shown), and a prompt over them for the signed-out and session-expired states.
 */
open class HomeView(ctx: Context) : BaseScreenView<HomeScreen>(ctx), HomeContentCallbacks {

    /**
     * Public, so callers can reach the rows directly.
     */
    val content = HomeContentView(ctx)

    private val prompt = TextView(ctx).apply {
        gravity = Gravity.CENTER
        // getColor with a theme argument needs API 23 or later.
        setTextColor(resources.getColor(R.color.prompt_text, null))
        visibility = View.GONE
    }

    init {
        // Added before the prompt, so the prompt, added second, draws on top of the rows.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(prompt, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Read from the rows view; this view keeps no sign-in state of its own.
     */
    override val isAuthenticated: Boolean
        get() = content.isAuthenticated

    override fun setCategories(categories: List<Category>) {
        content.setCategories(categories)
    }

    /**
     * Redraws the rows already shown.
     */
    open fun refresh() {
        // Starts at row 0, so every row is redrawn. It calls content directly, so an override of
        // refreshRows is bypassed here.
        content.refreshRows(0)
    }

    /**
     * Clears the signed-out and session-expired prompt.
     */
    fun initialize() {
        // Only hides the prompt; the rows' visibility is left as it is.
        prompt.visibility = View.GONE
    }

    /**
     * Shows the rows; a prompt already shown stays over them.
     */
    fun showContent() {
        content.visibility = View.VISIBLE
    }

    fun showLoginRequired() = showPrompt(R.string.login_required)

    fun showSessionExpired() = showPrompt(R.string.session_expired)

    /**
     * message is a string resource id; a later prompt replaces the earlier prompt's text.
     */
    private fun showPrompt(message: Int) {
        prompt.setText(message)
        prompt.visibility = View.VISIBLE
    }

    /**
     * Drawn by HomeContentView, so initialize does not clear these states.
     */
    fun showNoContent() = content.showNoContent()

    fun showOfflinePrompt() = content.showOfflinePrompt()

    fun isNoContentShown(): Boolean = content.isNoContentShown()

    open fun refreshRows(startingRow: Int) = content.refreshRows(startingRow)

    fun updateSelectedContent(selectedContent: MediaItem) = content.updateSelectedContent(selectedContent)
}
