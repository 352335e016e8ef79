/*
 * Stand-in for the obfuscated image loader f.h.b.s (a with/load/into chain): J(context) starts a
 * request, c(url) names the image, P(view) decodes it through the Glide stand-in into the view.
 */
package f.h.b

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class s private constructor(private val context: Context) {
    /** Loads the named image. */
    fun c(url: String?): Request = Request(url)

    inner class Request(private val url: String?) {
        /** Decodes the image into the view. */
        fun P(view: ImageView) = Glide.with(context).load(url).into(view)
    }

    companion object {
        @JvmStatic fun J(context: Context): s = s(context)
    }
}
