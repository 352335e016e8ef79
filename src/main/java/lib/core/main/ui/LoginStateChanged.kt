package lib.core.main.ui

/**
 * Posted on the EventBus with whether the user is signed in.
 */
class LoginStateChanged(val isLoggedIn: Boolean)
