/*
 * The two authentication states the session can report.
 */
package tv.floatleft.flicore.session.status

enum class AuthStatus {
    AUTHENTICATED,
    UNAUTHENTICATED
}
