/*
 * Sign-in credentials; subscriberId is optional and defaults to null.
 */
package tv.floatleft.flicore.auth

data class UserCredentials(val username: String, val password: String, val subscriberId: String? = null)
