/* Stand-in for Glide's memory category (com.bumptech.glide): how much memory the image caches may use. */
package com.bumptech.glide

enum class MemoryCategory(val multiplier: Float) { LOW(0.5f), NORMAL(1f), HIGH(1.5f) }
