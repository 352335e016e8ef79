/*
 * A clickable full-screen frame in the app's background colour, holding a centre-cropped image
 * that Glide loads from the configured splash image. The second constructor adds removal from the
 * parent on tap.
 */
package tv.floatleft.flicore.ui.overlay

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wealthfront.magellan.Navigator
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.AppHolder

/**
 * A full-screen layer over the screens showing the splash image (the bundled background when none
 * is configured). The activity adds and removes it; the mobile overlay, built over the root
 * container, removes itself when tapped.
 */
class GenericOverlayView(context: Context) : FrameLayout(context) {
    private val image = ImageView(context)

    init {
        setBackgroundColor(context.resources.getColor(R.color.background, null))
        // Being clickable, the overlay takes the touches itself, so they do not reach the screens
        // beneath it.
        isClickable = true
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        Glide.with(context).load(AppHolder.theme.splash.image ?: R.drawable.background).into(image)
    }

    constructor(context: Context, container: FrameLayout, navigator: Navigator) : this(context) {
        // The overlay leaves whatever parent holds it at tap time, and does nothing when it has
        // none.
        setOnClickListener { (parent as? ViewGroup)?.removeView(this) }
    }
}
