package tv.floatleft.flicore.ui

import app.ui.base.BaseActivity
import rx.subjects.BehaviorSubject
import tv.floatleft.flicore.auth.AuthenticationManager
import tv.floatleft.flicore.data.domain.ContentItem

/**
 * The application state an activity reads: the authentication manager and the TV provider it
 * has signed in with.
 */
class AppState(private val activity: BaseActivity) {
    fun authManager(): AuthenticationManager? = activity.getApp().authenticationManager

    fun providerSubject(): BehaviorSubject<ContentItem>? = authManager()?.providerSubject

    fun currentProvider(): ContentItem? = authManager()?.currentProvider
}

val BaseActivity.appState: AppState get() = AppState(this)
