/*
 * Stand-in for the Cast framework's IntroductoryOverlay: a coloured layer with the title text
 * over the activity; a tap dismisses it. With setSingleTime it shows once per process.
 */
package com.google.android.gms.cast.framework

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

class IntroductoryOverlay private constructor(private val builder: Builder) {
    fun interface OnOverlayDismissedListener { fun onOverlayDismissed() }

    private var layer: TextView? = null

    fun show() {
        // The shown set lives only in memory, so the overlay comes back on the next launch; Cast's
        // setSingleTime keeps this in shared preferences across launches.
        if (builder.singleTime && shown.contains(builder.title)) return
        shown.add(builder.title)
        // The anchor is never highlighted, while Cast's overlay draws a circle around the anchor
        // view.
        val root = builder.activity.findViewById<ViewGroup>(android.R.id.content)
        val view = TextView(builder.activity).apply {
            text = builder.title
            gravity = Gravity.CENTER
            setTextColor(0xFFFFFFFF.toInt())
            setBackgroundColor(builder.activity.resources.getColor(builder.color, null))
            setOnClickListener { remove(); builder.dismissed?.onOverlayDismissed() }
        }
        root.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layer = view
    }

    fun remove() {
        layer?.let { (it.parent as? ViewGroup)?.removeView(it) }
        layer = null
    }

    class Builder(val activity: Activity, val anchor: View) {
        var title: String = ""; var color = 0; var singleTime = false
        var dismissed: OnOverlayDismissedListener? = null
        fun setTitleText(text: String) = apply { title = text }
        fun setOverlayColor(colorRes: Int) = apply { color = colorRes }
        fun setSingleTime() = apply { singleTime = true }
        fun setOnOverlayDismissedListener(listener: OnOverlayDismissedListener) = apply { dismissed = listener }
        fun build() = IntroductoryOverlay(this)
    }

    companion object { private val shown = mutableSetOf<String>() }
}
