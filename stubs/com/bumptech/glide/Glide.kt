/*
 * Stand-in for the Glide image loader (com.bumptech.glide): the members the app calls. A request
 * decodes its model (a resource id, a Drawable, a file path or an http(s) URL) into a Bitmap,
 * applies the requested transformation and hands it to the target; a model that cannot be
 * decoded gives the error drawable. Local models load at once, URLs on a worker thread with the
 * result posted to the main Looper; submit() decodes on the calling thread. One instance per
 * process: get(context) returns it, setMemoryCategory sets its memory category and returns the
 * previous one.
 */
package com.bumptech.glide

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.ExecutionException

object Glide {
    private var memoryCategory = MemoryCategory.NORMAL

    @JvmStatic fun get(context: Context): Glide = this
    /**
     * Only records the category; Glide also resizes its memory cache and bitmap pool by the
     * category's multiplier.
     */
    fun setMemoryCategory(category: MemoryCategory): MemoryCategory = memoryCategory.also { memoryCategory = category }
    @JvmStatic fun with(activity: Activity): RequestManager = RequestManager(activity)
    @JvmStatic fun with(context: Context): RequestManager = RequestManager(context)
}

class RequestManager(val context: Context) {
    fun asBitmap(): RequestBuilder<Bitmap> = RequestBuilder(context)
    fun load(model: Any?): RequestBuilder<Drawable> = RequestBuilder<Drawable>(context).load(model)
}

class RequestBuilder<T>(private val context: Context) {
    private var model: Any? = null
    private var placeholder: Drawable? = null
    private var errorRes: Int = 0
    private var transition: BitmapTransitionOptions? = null
    private val options = RequestOptions()

    fun load(model: Any?): RequestBuilder<T> { this.model = model; return this }
    fun placeholder(drawable: Drawable?): RequestBuilder<T> { placeholder = drawable; return this }
    fun error(resId: Int): RequestBuilder<T> { errorRes = resId; return this }
    fun transition(options: BitmapTransitionOptions): RequestBuilder<T> { transition = options; return this }
    fun diskCacheStrategy(strategy: DiskCacheStrategy): RequestBuilder<T> { options.diskCacheStrategy(strategy); return this }
    /** The stand-in keeps no memory cache, so there is nothing to skip. */
    fun skipMemoryCache(skip: Boolean): RequestBuilder<T> = this
    fun apply(other: RequestOptions): RequestBuilder<T> { options.merge(other); return this }

    /** Shows the placeholder, then the decoded image or the error drawable. */
    fun into(view: ImageView) {
        placeholder?.let { view.setImageDrawable(it) }
        // The builder's transition is not used on an ImageView, where Glide would cross-fade the
        // new image in.
        decode { bitmap ->
            if (bitmap != null) view.setImageBitmap(bitmap)
            else if (errorRes != 0) view.setImageResource(errorRes)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun into(target: CustomViewTarget<*, Bitmap>) {
        decode { bitmap ->
            if (bitmap != null) target.onResourceReady(bitmap, transition?.build())
            else target.onLoadFailed(if (errorRes != 0) context.getDrawable(errorRes) else null)
        }
    }

    /**
     * The decoded bitmap, for an asBitmap() request, read by get() on the calling thread; as in
     * Glide, get() throws an ExecutionException when the model cannot be decoded.
     */
    @Suppress("UNCHECKED_CAST")
    fun submit(): FutureTarget<T> =
        FutureTarget { (decodeNow() ?: throw ExecutionException(IOException("Failed to load $model"))) as T }

    /** As submit(), scaled to width x height. */
    @Suppress("UNCHECKED_CAST")
    fun submit(width: Int, height: Int): FutureTarget<T> =
        FutureTarget { decodeNow()?.let { Bitmap.createScaledBitmap(it, width, height, true) } as T }

    private fun decode(done: (Bitmap?) -> Unit) {
        val source = model?.let { if (it is Uri) it.toString() else it }
        if (source is String && (source.startsWith("http://") || source.startsWith("https://"))) {
            val main = Handler(Looper.getMainLooper())
            Thread {
                val bitmap = decodeNow()
                // Posts even if the view has since been given a newer request; Glide clears the
                // older request, so its result never lands.
                main.post { done(bitmap) }
            }.start()
        } else {
            done(decodeNow())
        }
    }

    private fun decodeNow(): Bitmap? = decodeSource(model?.let { if (it is Uri) it.toString() else it })?.let { options.transform(it) }

    private fun decodeSource(source: Any?): Bitmap? = when (source) {
        is Int -> if (source == 0) null else context.getDrawable(source)?.let { toBitmap(it) }
        is Drawable -> toBitmap(source)
        is String -> when {
            source.startsWith("http://") || source.startsWith("https://") ->
                try { URL(source).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
            source.isNotEmpty() && File(source).isFile -> BitmapFactory.decodeFile(source)
            else -> null
        }
        else -> null
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(Canvas(bitmap))
        return bitmap
    }
}

/** A request's result, decoded when get() is called. */
fun interface FutureTarget<T> {
    /**
     * Glide's FutureTarget.get() throws when called on the main thread; this one decodes there
     * too.
     */
    fun get(): T
}
