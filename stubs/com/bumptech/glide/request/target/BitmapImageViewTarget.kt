/* Stand-in for Glide's BitmapImageViewTarget (com.bumptech.glide): the view a transition draws into. */
package com.bumptech.glide.request.target

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.transition.Transition

class BitmapImageViewTarget(private val imageView: ImageView) : Transition.ViewAdapter {
    override fun getView(): ImageView = imageView
    override fun getCurrentDrawable(): Drawable? = imageView.drawable
    override fun setDrawable(drawable: Drawable?) = imageView.setImageDrawable(drawable)
}
