/*
 * Stand-in for Glide's request options (com.bumptech.glide): the disk cache strategy (kept, not
 * used), centre crop (f()) and a bitmap transformation applied to every decoded image.
 */
package com.bumptech.glide.request

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.wasabeef.glide.transformations.BlurTransformation

class RequestOptions {
    var diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC
        private set
    var centerCrop = false
        private set
    private var transformation: BlurTransformation? = null

    fun diskCacheStrategy(strategy: DiskCacheStrategy): RequestOptions { diskCacheStrategy = strategy; return this }

    /** Centre crop. */
    fun f(): RequestOptions { centerCrop = true; return this }

    fun merge(other: RequestOptions) {
        if (other.diskCacheStrategy != DiskCacheStrategy.AUTOMATIC) diskCacheStrategy = other.diskCacheStrategy
        if (other.centerCrop) centerCrop = true
        other.transformation?.let { transformation = it }
    }

    /**
     * Only the blur is applied; the centre-crop flag is never read, while Glide crops the image to
     * the target's size.
     */
    fun transform(bitmap: Bitmap): Bitmap = transformation?.transform(bitmap) ?: bitmap

    companion object {
        @JvmStatic fun bitmapTransform(transformation: BlurTransformation): RequestOptions =
            RequestOptions().also { it.transformation = transformation }
    }
}
