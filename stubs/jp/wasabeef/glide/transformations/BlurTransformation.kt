/*
 * Stand-in for glide-transformations' BlurTransformation: scales the bitmap down by `sampling`
 * and applies a box blur of `radius` pixels (horizontal then vertical pass).
 */
package jp.wasabeef.glide.transformations

import android.graphics.Bitmap

/**
 * A plain class here, unlike the library's, a Glide BitmapTransformation, so Glide requests cannot
 * apply it.
 */
class BlurTransformation(private val radius: Int, private val sampling: Int) {
    fun transform(source: Bitmap): Bitmap {
        val width = maxOf(1, source.width / sampling)
        val height = maxOf(1, source.height / sampling)
        val scaled = Bitmap.createScaledBitmap(source, width, height, true)
        val pixels = IntArray(width * height)
        scaled.getPixels(pixels, 0, width, 0, 0, width, height)
        val blurred = blur(blur(pixels, width, height, 1, width), width, height, width, 1)
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        out.setPixels(blurred, 0, width, 0, 0, width, height)
        return out
    }

    /** One box-blur pass along lines of `count` pixels `step` apart, lines `lineStep` apart. */
    private fun blur(src: IntArray, width: Int, height: Int, step: Int, lineStep: Int): IntArray {
        val out = IntArray(src.size)
        val lines = if (step == 1) height else width
        val count = if (step == 1) width else height
        for (line in 0 until lines) {
            val start = line * (if (step == 1) lineStep else 1)
            for (i in 0 until count) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                for (k in maxOf(0, i - radius)..minOf(count - 1, i + radius)) {
                    val p = src[start + k * step]
                    a += p ushr 24; r += (p shr 16) and 0xFF; g += (p shr 8) and 0xFF; b += p and 0xFF; n++
                }
                out[start + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
        return out
    }
}
