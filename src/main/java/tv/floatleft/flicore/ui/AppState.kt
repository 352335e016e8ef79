/*
 * Looks everything up afresh from the application on each call and keeps no state. The activity's
 * application must be an App, or the cast throws. Both provider accessors give null when there is
 * no authentication manager.
 */
package tv.floatleft.flicore.ui

import android.app.Activity
import app.core.App
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.auth.AuthenticationManager
import tv.floatleft.flicore.data.domain.ContentItem

/**
 * The application state an activity reads: the authentication manager and the TV provider it
 * has signed in with.
 */
class AppState(private val activity: Activity) {
    fun authManager(): AuthenticationManager? = (activity.application as App).authenticationManager

    fun providerSubject(): BehaviorSubject<ContentItem>? = authManager()?.providerSubject

    fun currentProvider(): ContentItem? = authManager()?.currentProvider
}

val Activity.appState: AppState get() = AppState(this)
