/*
 * Stand-in for FirebaseOptions and its builder, under the member names the code calls.
 */
package com.google.firebase

class FirebaseOptions(val apiKey: String, val applicationId: String?, val projectId: String?, val databaseUrl: String?,
                      val gcmSenderId: String, val storageBucket: String, val gaTrackingId: String?) {
    class Builder {
        private var apiKey = ""
        private var applicationId: String? = null
        private var projectId: String? = null
        private var databaseUrl: String? = null
        private var gcmSenderId = ""
        private var storageBucket = ""
        private var gaTrackingId: String? = null

        fun g(apiKey: String) = apply { this.apiKey = apiKey }
        fun d(applicationId: String?) = apply { this.applicationId = applicationId }
        fun h(projectId: String?) = apply { this.projectId = projectId }
        fun f(databaseUrl: String?) = apply { this.databaseUrl = databaseUrl }
        fun c(gcmSenderId: String) = apply { this.gcmSenderId = gcmSenderId }
        fun b(storageBucket: String) = apply { this.storageBucket = storageBucket }
        fun e(gaTrackingId: String?) = apply { this.gaTrackingId = gaTrackingId }
        fun build() = FirebaseOptions(apiKey, applicationId, projectId, databaseUrl, gcmSenderId, storageBucket, gaTrackingId)
    }
}
