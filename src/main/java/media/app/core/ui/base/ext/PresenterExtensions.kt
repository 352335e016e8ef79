/*
 * Extensions that reach the app, its services, dialogs and navigation from a screen. The accessors
 * give null, and the dialogs are skipped, while the screen has no app or activity.
 */
package media.app.core.ui.base.ext

import app.client.core.ui.common.dialog.alert.errorDialog
import app.core.App
import com.wealthfront.magellan.Screen
import lib.core.main.ui.base.screen.app
import lib.core.main.ui.base.screen.baseActivity
import media.app.core.ui.base.BasePresenter
import media.app.core.ui.navigation.ext.router
import rx.Subscription
import tv.floatleft.flicore.R
import tv.floatleft.flicore.auth.AuthenticationManager

// What a presenting screen reaches through its activity: the app, its services and dialogs.

val Screen<*>.authManager: AuthenticationManager?
    get() = app?.authManager()

fun App.authManager(): AuthenticationManager? = authenticationManager

val Screen<*>.cookieJar
    get() = app?.cookieJar

/** Keeps the subscription until the screen is hidden. */
fun BasePresenter<*>.subscribe(action: () -> Subscription?) {
    // A null subscription is skipped.
    action()?.let { subscriptions.add(it) }
}

/**
 * Falls back from the error's message to the localised playback error, and then to an empty string
 * when there is no activity.
 */
fun Screen<*>.errorMessage(error: Throwable): String =
    error.message ?: activity?.getString(R.string.video_playback_error) ?: ""

/** After an error the screen is left. */
fun Screen<*>.errorDismissAction(): () -> Unit = { navigator.router().goBack() }

/**
 * Pass errorDismissAction() as onDismiss to leave the screen after OK.
 */
fun Screen<*>.showError(message: String, onDismiss: () -> Unit) {
    val host = baseActivity ?: return
    host.showDialog(host.errorDialog().positiveText(host.getString(R.string.error_ok)).onPositiveClick(onDismiss).message(message))
}

/** Tells the viewer to sign in; OK runs [onConfirm]. */
fun Screen<*>.showLoginRequired(onConfirm: () -> Unit) {
    val host = baseActivity ?: return
    host.showDialog(host.errorDialog().title(host.getString(R.string.login_required_title))
        .positiveText(host.getString(R.string.error_ok))
        .onPositiveClick(onConfirm)
        .message(host.getString(R.string.login_required_msg)))
}
