/*
 * Stand-in for FirebaseInstanceId: hands out this install's token (made once, until deleted) in
 * a completed task.
 */
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {
    private var token: String? = null

    /**
     * Done at once with a UUID; Firebase's waits for its servers.
     */
    val instanceId: Task<InstanceIdResult>
        get() = Task(InstanceIdResult(token ?: UUID.randomUUID().toString().also { token = it }))

    fun deleteInstanceId() {
        token = null
    }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}

/** The result of an instance id request: the token. */
class InstanceIdResult(val token: String)
