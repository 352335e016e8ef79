/*
 * Stand-in for a received Firebase message and its notification part, under the member names the
 * code calls: w() title, a() body, l() image.
 */
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(val notification: Notification?) {
    class Notification(private val title: String?, private val body: String?, private val imageUrl: Uri?) {
        fun w(): String? = title
        fun a(): String? = body
        fun l(): Uri? = imageUrl
    }
}
