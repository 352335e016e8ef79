/* Stand-in for gms tasks' OnCompleteListener. */
package com.google.android.gms.tasks

interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
