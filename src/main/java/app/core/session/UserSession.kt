package app.core.session

/** The signed-in user's session: where the user is, when known. */
class UserSession(var location: Location? = null) {
    class Location(val countryName: String)
}
