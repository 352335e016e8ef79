/*
 * Stand-in for FirebaseApp: initializeApp records an app for its options; getApps lists them.
 */
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val options: FirebaseOptions) {
    companion object {
        private val apps = mutableListOf<FirebaseApp>()

        @JvmStatic
        fun getApps(context: Context): List<FirebaseApp> = apps.toList()

        /**
         * Adds another app on each call, unlike Firebase, which throws once the default app
         * exists.
         */
        @JvmStatic
        fun initializeApp(context: Context, options: FirebaseOptions): FirebaseApp =
            FirebaseApp(options).also { apps.add(it) }
    }
}
