/*
 * Stand-in for Glide's entry point under its obfuscated name f.d.a.b: one instance per process,
 * d(context) returns it, w(category) sets the memory category and returns the previous one.
 */
package f.d.a

import android.content.Context

class b private constructor() {
    var memoryCategory: f_2 = f_2.NORMAL
        private set

    fun w(category: f_2): f_2 = memoryCategory.also { memoryCategory = category }

    companion object {
        private val glide = b()

        @JvmStatic
        fun d(context: Context): b = glide
    }
}
