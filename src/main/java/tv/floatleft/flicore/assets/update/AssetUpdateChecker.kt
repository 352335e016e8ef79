/*
 * Uses config values and two stored timestamps to decide whether to show the update dialog now,
 * and whether its OK closes the app.
 */
package tv.floatleft.flicore.assets.update

import android.content.Context
import app.ui.base.BaseActivity
import tv.floatleft.flicore.R
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.ui.custom.dialog.generic.DialogBuilder

/**
 * Reminds the user of an app update while the config carries an update message: at most once a
 * day with the "once-per-day" reminders, else on every check. Once the first reminder is
 * maxWaitDaysToForceUpdate days old, the update is forced: OK closes the app.
 */
object AssetUpdateChecker {
    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    fun check(activity: BaseActivity) {
        val message = AppHolder.appInfo.str("updateMessage")
        if (message.isNullOrEmpty()) return

        val preferences = activity.getSharedPreferences("updater", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        // The first check stores its own time as firstReminder, and later checks keep that time.
        // lastReminder defaults to 0, so the first once-per-day check always passes.
        val firstReminder = preferences.getLong("firstReminder", now)
        val lastReminder = preferences.getLong("lastReminder", 0L)
        if (AppHolder.assets.str("remindersType") == "once-per-day" && now - lastReminder < DAY_MILLIS) return
        preferences.edit().putLong("firstReminder", firstReminder).putLong("lastReminder", now).apply()

        // With the default of 30 days, a first reminder 30 days old makes OK call finishAffinity;
        // before that, OK does nothing more.
        val forced = now - firstReminder >= AppHolder.assets.long("maxWaitDaysToForceUpdate", 30L) * DAY_MILLIS
        activity.showDialog(DialogBuilder.with(activity)
                .message(message)
                .positiveButton(activity.getString(R.string.error_ok))
                .onPositive { if (forced) activity.finishAffinity() })
    }
}
