/* Stand-in for Glide's bitmap transition options (com.bumptech.glide): a cross-fade of the given length. */
package com.bumptech.glide.load.resource.bitmap

import android.graphics.Bitmap
import com.bumptech.glide.request.transition.CrossFadeTransition
import com.bumptech.glide.request.transition.Transition

class BitmapTransitionOptions private constructor(val durationMillis: Int) {
    fun build(): Transition<Bitmap> = CrossFadeTransition(durationMillis)

    companion object {
        @JvmStatic fun withCrossFade(durationMillis: Int): BitmapTransitionOptions = BitmapTransitionOptions(durationMillis)
    }
}
