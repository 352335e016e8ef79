/* Stand-in for gms tasks' OnFailureListener. */
package com.google.android.gms.tasks

interface OnFailureListener {
    fun onFailure(e: Exception)
}
