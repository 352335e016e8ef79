package app.core.session

/** The signed-in user's session: where the user is, when known. */
class UserSession(var location: Location? = null) {
    /** Whether the user has signed in. */
    var isAuthenticated: Boolean = false

    class Location(val countryName: String)
}
