/* Stand-in for the Cast framework's web image: an image by URL shown with cast metadata. */
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri)
