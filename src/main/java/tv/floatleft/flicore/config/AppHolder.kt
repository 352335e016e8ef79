/*
 * Every section is read from Globals.globalConfig on each access, so a replaced config shows at
 * once. Each section getter builds a fresh wrapper over a config node. fillAppInfo gathers device
 * facts from Android together with the installation's ids. sessionId changes each time the process
 * starts, while clientId is saved once and reused.
 */
package tv.floatleft.flicore.config

import android.content.Context
import android.os.Build
import android.provider.Settings
import app.config.Globals
import java.util.Locale
import java.util.UUID

/**
 * Holds the app's current configuration (Globals.globalConfig) and the device and installation
 * facts the reporters send, and hands out the ConfigManager that loads and updates it.
 */
object AppHolder {
    private const val PREFS = "flicore_config"
    /**
     * Created once when the object loads, so the whole run of the process shares it.
     */
    private val sessionId = UUID.randomUUID().toString()

    val config: FLIConfigModel get() = Globals.globalConfig
    val appInfo: FLIConfigModel.AppInfo get() = config.appInfo
    val theme get() = config.theme
    val push get() = config.services.firebase
    val navigation get() = Navigation(config.node("navigation.navigationMenu"))
    val tve get() = Tve(config.node("auth"))
    val assets get() = Assets(config.node("updater"))
    val session get() = Session(config.node("analytics"))
    val liveStatus get() = config.live

    fun get(context: Context): ConfigManager = ConfigManager.getInstance(context)

    fun getInstance(): AppHolder = this

    /** Sets the device and installation facts of [info] through setValue. */
    fun fillAppInfo(context: Context, info: FLIConfigModel.AppInfo) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Generated and saved on first use, then read back on later runs.
        val clientId = prefs.getString("clientId", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("clientId", it).apply()
        }
        val metrics = context.resources.displayMetrics
        setValue(info, FLIConfigModel.AppInfo::appId, context.packageName)
        setValue(info, FLIConfigModel.AppInfo::appVersion,
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
        setValue(info, FLIConfigModel.AppInfo::clientId, clientId)
        setValue(info, FLIConfigModel.AppInfo::sessionId, sessionId)
        // Uses the device_name global setting when present, and the model otherwise.
        setValue(info, FLIConfigModel.AppInfo::deviceName,
            Settings.Global.getString(context.contentResolver, "device_name") ?: Build.MODEL)
        setValue(info, FLIConfigModel.AppInfo::deviceModel, Build.MODEL)
        setValue(info, FLIConfigModel.AppInfo::language, Locale.getDefault().language)
        // Width by height in pixels, for example "1920x1080".
        setValue(info, FLIConfigModel.AppInfo::screenResolution, "${metrics.widthPixels}x${metrics.heightPixels}")
    }

    class Navigation(map: Map<String, Any?>) {
        val menu = Menu(map)
    }

    class Menu(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        val isEnabled get() = bool("enabled")
        val isBackButtonEnabled get() = bool("leaveAppPrompt")
        /**
         * The inverse of persist, so persist set to true gives false.
         */
        val isCloseOnNavigate get() = !bool("persist")
    }

    class Tve(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        /**
         * Both flags come from the auth node: tve for isEnabled, and enabled for session restore.
         */
        val isEnabled get() = bool("tve")
        val isRestoreSessionEnabled get() = bool("enabled")
    }

    class Assets(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        val isUpdateCheckEnabled get() = bool("enabled")
    }

    class Session(map: Map<String, Any?>) : FLIConfigModel.Section(map) {
        /**
         * Returns this same section.
         */
        val tracking get() = this
        val isEnabled get() = bool("enabled")
    }
}
