/* Stand-in for Glide's memory category (f.d.a.f_2): how much memory the image caches may use. */
package f.d.a

enum class f_2(val multiplier: Float) { LOW(0.5f), NORMAL(1f), HIGH(1.5f) }
