/*
 * Stand-in for a received Firebase message and its notification part: title, body and image.
 */
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage(val notification: Notification?) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)
}
