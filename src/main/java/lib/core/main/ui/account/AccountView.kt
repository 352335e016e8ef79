/*
 * Lays out two text lines in a padded vertical column. showSettings fills them: the location code
 * through a formatted string resource, and the sign-in state as one of two fixed strings.
 */
package lib.core.main.ui.account

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.wealthfront.magellan.BaseScreenView
import tv.floatleft.flicore.R
import tv.floatleft.flicore.ui.account.AccountScreen

/**
 * The settings page: the location code and whether the user is signed in.
 */
class AccountView(ctx: Context) : BaseScreenView<AccountScreen>(ctx) {

    private val locationCodeText = TextView(ctx)
    private val signInStateText = TextView(ctx)

    /** The part the account presenter fills. */
    val accountView: AccountView
        get() = this

    init {
        val column = LinearLayout(ctx)
        column.orientation = LinearLayout.VERTICAL
        // Padding values are in pixels, so they do not scale with screen density.
        column.setPadding(48, 48, 48, 48)
        listOf(locationCodeText, signInStateText).forEach {
            it.setTextColor(resources.getColor(R.color.prompt_text, null))
            it.setPadding(0, 16, 0, 16)
            column.addView(it)
        }
        addView(column)
    }

    /**
     * Each call overwrites both lines, so repeated calls leave only the latest values shown.
     */
    fun showSettings(locationCode: String, signedIn: Boolean) {
        locationCodeText.text = resources.getString(R.string.location_code, locationCode)
        signInStateText.setText(if (signedIn) R.string.signed_in else R.string.signed_out)
    }
}
