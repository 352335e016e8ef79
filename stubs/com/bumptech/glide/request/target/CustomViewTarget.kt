/* Stand-in for Glide's view targets (com.bumptech.glide): the callbacks a request calls on its target. */
package com.bumptech.glide.request.target

import android.graphics.drawable.Drawable
import android.view.View

abstract class CustomViewTarget<T : View, Z>(protected val view: T) {
    abstract fun onLoadFailed(errorDrawable: Drawable?)
    protected abstract fun onResourceCleared(placeholder: Drawable?)
    abstract fun onResourceReady(resource: Z, transition: com.bumptech.glide.request.transition.Transition<in Z>?)
}
