/*
 * Helpers shared by the screen tests in this package. serve starts a ContentServer on a free port,
 * points the config and the shared App's repository at it, and signs the session out; a test must
 * call it before building an activity. activity() builds MobileActivity short of resume. waitFor
 * pumps the main looper until a condition holds or a time limit passes. layout, views, shownTexts
 * and find measure view trees and walk their visible parts.
 */
package tv.floatleft.flicore.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.catalog.mapping.CatalogMapper
import app.catalog.mapping.ContentRepository
import app.core.App
import app.platform.core.config.ConfigProvider
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.ContentServer
import tv.floatleft.flicast.catholictv.data.catholictv.datasources.CtvDataStore
import tv.floatleft.flicore.config.ConfigManager
import tv.floatleft.flicore.data.domain.TveRepository
import tv.floatleft.flicore.session.SessionManager
import tv.floatleft.flicore.session.status.AuthStatus

// What the screen tests share: the content stand-in, the activity behind the licence check, waits and views.

internal val app: App get() = RuntimeEnvironment.getApplication() as App

internal fun serve(): ContentServer {
    // Port 0 lets the system pick a free port, and baseUrl reports the port that was chosen.
    val server = ContentServer(0).apply { start() }
    // The server URL is set in the config before the repository and data store are built on the
    // next line.
    configure(mapOf("serverUrl" to server.baseUrl))
    // The repository is replaced on the shared App, so screens load their catalogue from this
    // server.
    app.repository = TveRepository(ContentRepository(CtvDataStore(app, ConfigProvider.apiSection()), CatalogMapper()))
    // Every test starts with the session unauthenticated.
    signIn(false)
    return server
}

// Sets the session's status as sign-in and logout do; the screens read it.
internal fun signIn(on: Boolean = true) = SessionManager.getInstance().run {
    // With no argument the status becomes AUTHENTICATED; with false it becomes UNAUTHENTICATED.
    // update is then called on the session manager.
    setAuthStatus(if (on) AuthStatus.AUTHENTICATED else AuthStatus.UNAUTHENTICATED); update()
}

internal fun configure(changes: Map<String, Any?>) = ConfigManager.getInstance(app).update(changes)

// Created, not resumed: behind the licence check of onResume.
internal fun activity(): MobileActivity = Robolectric.buildActivity(MobileActivity::class.java).create().start().postCreate(null).get()

/**
 * Up to 300 rounds. Each round runs the posted main-thread work, checks the condition, then sleeps
 * 20 ms so background loads can progress. That adds up to about 6 s of sleeping before the test
 * fails.
 */
internal fun waitFor(check: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (check()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/**
 * Measures the view at exactly 1080 by 1920 px and places it at the origin, so lists create and
 * bind their children.
 */
internal fun layout(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    view.layout(0, 0, 1080, 1920)
}

// The view and the views under it that neither they nor a parent hide.
internal fun views(view: View): List<View> = if (view.visibility != View.VISIBLE) emptyList() else
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/**
 * Text of the visible TextViews only, Buttons included, in depth-first order.
 */
internal fun shownTexts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

/**
 * The first visible view of type T, depth-first, with the root included. first() throws if there
 * is none.
 */
internal inline fun <reified T : View> find(view: View): T = views(view).filterIsInstance<T>().first()
