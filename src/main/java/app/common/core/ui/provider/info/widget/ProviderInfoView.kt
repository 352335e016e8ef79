/*
 * A centred text view in the theme's text and background colours. Tapping it removes it from its
 * parent ViewGroup, and a tap does nothing once it has no parent.
 */
package app.common.core.ui.provider.info.widget

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import tv.floatleft.flicore.R

/**
 * The TV provider's info text laid over the screen; a tap closes it.
 */
class ProviderInfoView(context: Context, info: String) : TextView(context) {
    init {
        text = info
        gravity = Gravity.CENTER
        setTextColor(context.resources.getColor(R.color.text, null))
        setBackgroundColor(context.resources.getColor(R.color.background, null))
        setOnClickListener { (parent as? ViewGroup)?.removeView(this) }
    }
}
