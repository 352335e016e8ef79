/*
 * Stand-in for the obfuscated image loader f.h.b.s, decoding through the Glide stand-in.
 * Two chains: J(context).c(url).P(view) loads url into view; H(view) binds a request to a view,
 * h(resId) sets its placeholder, n(resId) its error image, w(flag) asks to skip the memory cache
 * (the stand-in keeps none), and c(url) loads url into the bound view.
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

    /** A request bound to its view. */
    class ViewRequest(private val view: ImageView) {
        private var placeholder = 0
        private var error = 0
        var skipMemoryCache = false
            private set

        fun h(resId: Int) = apply { placeholder = resId }
        fun n(resId: Int) = apply { error = resId }
        fun w(skip: Boolean) = apply { skipMemoryCache = skip }

        /** Shows the placeholder, then the image, or the error image when it cannot be had. */
        fun c(url: String?) {
            if (placeholder != 0) view.setImageResource(placeholder)
            val request = Glide.with(view.context).load(url)
            if (error != 0) request.error(error)
            request.into(view)
        }
    }

    companion object {
        @JvmStatic fun J(context: Context): s = s(context)
        @JvmStatic fun H(view: ImageView): ViewRequest = ViewRequest(view)
    }
}
