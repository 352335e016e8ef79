/*
 * Stand-in for androidx appcompat's Toolbar: the platform Toolbar under appcompat's name, so
 * layouts and findViewById<Toolbar> use it as the app does.
 */
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet

/**
 * Has no constructor taking a default style attribute, which appcompat's Toolbar has.
 */
open class Toolbar : android.widget.Toolbar {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
