package tv.floatleft.flicore.auth

/**
 * What a linked device learns once its activation code is confirmed.
 */
data class DeviceLinkingInfo(val activationCode: String, val username: String)
