/*
 * Stand-in for Ion (HTTP and image loader): only what App.onCreate calls, the default instance's
 * response cache and its size limit (configure().responseCache.fileCache.setMaxSize(bytes)).
 */
package com.koushikdutta.ion

import android.content.Context
import java.io.File

class Ion private constructor(context: Context) {
    private val config = Config(File(context.cacheDir, "ion"))

    fun configure(): Config = config

    class Config(directory: File) {
        val responseCache = ResponseCache(directory)
    }

    class ResponseCache(directory: File) {
        val fileCache = FileCache(directory)
    }

    class FileCache(val directory: File) {
        private var maxSize: Long = 0L

        /**
         * Only records the size, as this stub caches nothing; Ion caps its cache with it.
         */
        fun setMaxSize(size: Long) {
            maxSize = size
        }
    }

    companion object {
        private var default: Ion? = null

        @JvmStatic
        fun getDefault(context: Context): Ion = synchronized(this) {
            default ?: Ion(context.applicationContext).also { default = it }
        }
    }
}
