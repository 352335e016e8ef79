/*
 * Stand-in for gms tasks' Task: a task that is already complete, with a result or an exception;
 * listeners added to it run at once.
 */
package com.google.android.gms.tasks

open class Task<T>(val result: T?, val exception: Exception? = null) {
    val isSuccessful: Boolean get() = exception == null

    /**
     * Calls the listener at once; Play services posts it to the main thread instead.
     */
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }
}
