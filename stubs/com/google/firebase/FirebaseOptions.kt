/*
 * Stand-in for FirebaseOptions and its builder.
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

        fun setApiKey(apiKey: String) = apply { this.apiKey = apiKey }
        fun setApplicationId(applicationId: String?) = apply { this.applicationId = applicationId }
        fun setProjectId(projectId: String?) = apply { this.projectId = projectId }
        fun setDatabaseUrl(databaseUrl: String?) = apply { this.databaseUrl = databaseUrl }
        fun setGcmSenderId(gcmSenderId: String) = apply { this.gcmSenderId = gcmSenderId }
        fun setStorageBucket(storageBucket: String) = apply { this.storageBucket = storageBucket }
        fun setGaTrackingId(gaTrackingId: String?) = apply { this.gaTrackingId = gaTrackingId }
        /**
         * Builds even with no application id set, unlike Firebase, which throws then.
         */
        fun build() = FirebaseOptions(apiKey, applicationId, projectId, databaseUrl, gcmSenderId, storageBucket, gaTrackingId)
    }
}
