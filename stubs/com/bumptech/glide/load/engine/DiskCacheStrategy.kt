/* Stand-in for Glide's disk cache strategy (com.bumptech.glide); the stand-in keeps no disk cache. */
package com.bumptech.glide.load.engine

enum class DiskCacheStrategy { ALL, NONE, DATA, RESOURCE, AUTOMATIC }
