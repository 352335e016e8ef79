/*
 * Works out the device class from the UI mode, package features, screen width, manufacturer,
 * installer and RAM class. Most checks build on isTvDevice, so a TV is never a tablet, phone or
 * mobile device. Every check is recomputed on each call.
 */
package app.support

import android.app.ActivityManager
import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build

/**
 * Tells the kind of device the app runs on from the platform's own signals.
 */
object DeviceTypeChecker {
    private const val AMAZON_MANUFACTURER = "Amazon"
    private const val AMAZON_STORE_INSTALLER = "com.amazon.venezia"

    @JvmStatic
    fun isTvDevice(context: Context): Boolean {
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Either signal alone is enough: a television UI mode or a declared leanback feature.
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /** Tablets have a smallest width of 600dp or more. */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        !isTvDevice(context) && context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Example: a non-TV device with a smallest width of 480dp is a phone; at 600dp it is a tablet.
     */
    @JvmStatic
    fun isPhone(context: Context): Boolean = isMobileDevice(context) && !isTablet(context)

    @JvmStatic
    fun isMobileDevice(context: Context): Boolean = !isTvDevice(context)

    @JvmStatic
    fun isTouchDevice(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)

    /**
     * Checks only Build.MANUFACTURER, ignoring case; the context is not read.
     */
    @JvmStatic
    fun isAmazonDevice(context: Context): Boolean = Build.MANUFACTURER.equals(AMAZON_MANUFACTURER, ignoreCase = true)

    /**
     * The same result as isAmazonDevice.
     */
    @JvmStatic
    fun isAmazon(context: Context): Boolean = isAmazonDevice(context)

    /** Installed from the Amazon app store. */
    @JvmStatic
    fun isAmazonStore(context: Context): Boolean =
        context.packageManager.getInstallerPackageName(context.packageName) == AMAZON_STORE_INSTALLER

    /** Low-memory devices skip the carousels' auto-scroll. */
    @JvmStatic
    fun isAutoScrollDisabled(context: Context): Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
}
