package app.sdk.core.user

/**
 * The signed-in user's id, set at sign-in and cleared at sign-out.
 */
object UserStore {
    private var userId: String? = null

    fun getUserId(): String? = userId

    fun setUserId(id: String?) {
        userId = id
    }
}
