/*
 * Stand-in for Glide's transitions (com.bumptech.glide): the cross-fade sets a TransitionDrawable
 * from the view's current drawable to the new bitmap and starts it.
 */
package com.bumptech.glide.request.transition

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.view.View

interface Transition<R> {
    interface ViewAdapter {
        fun getView(): View
        fun getCurrentDrawable(): Drawable?
        fun setDrawable(drawable: Drawable?)
    }

    /** Returns true when the transition has set the resource on the view itself. */
    fun transition(current: R, adapter: ViewAdapter): Boolean
}

class CrossFadeTransition(private val durationMillis: Int) : Transition<Bitmap> {
    override fun transition(current: Bitmap, adapter: Transition.ViewAdapter): Boolean {
        val from = adapter.getCurrentDrawable() ?: ColorDrawable(0)
        val fade = TransitionDrawable(arrayOf(from, BitmapDrawable(adapter.getView().resources, current)))
        // Always cross-fades; Glide's default leaves this off, so the old image stays drawn under
        // the one fading in.
        fade.isCrossFadeEnabled = true
        adapter.setDrawable(fade)
        fade.startTransition(durationMillis)
        return true
    }
}
