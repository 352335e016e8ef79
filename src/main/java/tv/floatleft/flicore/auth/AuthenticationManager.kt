/*
 * Sign-in state lives in two places. The token, kept only in memory, decides isAuthenticated,
 * while the preferences keep the username, subscriber id and viewing history across runs.
 * authenticate and logout update both, along with UserStore and the provider subject. Every
 * callback runs before its method returns. Device linking keeps the last activation code for the
 * later status calls.
 */
package tv.floatleft.flicore.auth

import android.content.Context
import app.content.model.MediaItem
import app.sdk.core.user.UserStore
import com.amazon.device.iap.model.Receipt
import com.amazon.device.iap.model.UserData
import f.a.a.c.o_2
import f.a.a.c.v
import rx.subjects.BehaviorSubject
import signin.SignInService
import tv.floatleft.flicore.config.AppHolder
import tv.floatleft.flicore.data.domain.ContentItem

/**
 * Signs the user in and out against the sign-in service and keeps the credentials of the last
 * successful sign-in. Every answer comes through the callback, error first.
 */
class AuthenticationManager(context: Context) {
    private val preferences = context.getSharedPreferences("authentication", Context.MODE_PRIVATE)
    private var token: String? = null
    private var activationCode: String? = null

    /** The TV provider of the signed-in user, when there is one. */
    var currentProvider: ContentItem? = null
    /**
     * Replays the latest provider to new subscribers; logout, or a user without a provider, pushes
     * null.
     */
    val providerSubject: BehaviorSubject<ContentItem> = BehaviorSubject.create()

    /**
     * Null unless both username and password are stored; the subscriber id may be missing.
     */
    val storedCredentials: UserCredentials?
        get() {
            val username = preferences.getString("username", null) ?: return null
            val password = preferences.getString("password", null) ?: return null
            return UserCredentials(username, password, preferences.getString("subscriberId", null))
        }

    fun getCredentials(): UserCredentials? = storedCredentials

    /**
     * A process starts signed out even when credentials are stored, and stays so until
     * authenticate succeeds.
     */
    fun isAuthenticated(): Boolean = token != null

    fun isLoggedIn(): Boolean = isAuthenticated()

    fun authenticate(username: String, password: String, callback: (Throwable?, Boolean?) -> Unit) {
        try {
            token = SignInService.signIn(username, password)
            preferences.edit().putString("username", username).putString("password", password)
                    .putString("subscriberId", SignInService.subscriberId(username)).apply()
            UserStore.setUserId(username)
            // Each provider map must hold an id and a name, or the sign-in reports an error; logo
            // and info may be missing.
            currentProvider = SignInService.provider(username)?.let { ContentItem(it["id"]!!, it["name"]!!, it["logo"], it["info"]) }
            providerSubject.onNext(currentProvider)
            callback(null, true)
        } catch (e: Exception) {
            // Any failure leaves the manager signed out and reports false with the exception.
            token = null
            callback(e, false)
        }
    }

    /** True while the paywall is on and the signed-in user (or a signed-out one) has not paid. */
    fun isPaywalled(): Boolean =
            AppHolder.config.auth.isPaywallEnabled() && !SignInService.hasSubscription(storedCredentials?.username ?: "")

    /** Adds the item to the front of the viewing history, once. */
    fun saveHistory(item: MediaItem) {
        // With history "b,a", saving a gives "a,b"; empty entries are dropped.
        val history = listOf(item.id) + (preferences.getString("history", "") ?: "").split(",").filter { it.isNotEmpty() && it != item.id }
        preferences.edit().putString("history", history.joinToString(",")).apply()
    }

    fun checkSubscription(credentials: UserCredentials, callback: (Throwable?, Boolean?) -> Unit) {
        callback(null, SignInService.hasSubscription(credentials.username))
    }

    fun createUser(credentials: UserCredentials, callback: (Throwable?, Boolean?) -> Unit) {
        try {
            SignInService.createAccount(credentials.username, credentials.password)
            callback(null, true)
        } catch (e: Exception) {
            callback(e, false)
        }
    }

    fun setAuthPreference(enabled: Boolean?) {
        // Null is stored as false.
        preferences.edit().putBoolean("authPreference", enabled ?: false).apply()
    }

    fun getDeviceLinkingActivationCode(callback: (Throwable?, String?) -> Unit) {
        // Each call replaces the stored code, so the status methods check the newest one; call
        // this before them.
        activationCode = SignInService.newActivationCode()
        callback(null, activationCode)
    }

    fun getDeviceLinkingActivationCodeStatus(callback: (Throwable?, Boolean?) -> Unit) {
        callback(null, SignInService.isActivated(activationCode))
    }

    fun getDeviceLinkingSuccessInfo(callback: (Throwable?, DeviceLinkingInfo?) -> Unit) {
        if (SignInService.isActivated(activationCode)) {
            callback(null, DeviceLinkingInfo(activationCode!!, storedCredentials?.username ?: ""))
        } else callback(IllegalStateException("Device is not linked"), null)
    }

    fun verifyAmazonStorePurchase(productSku: String, receipt: Receipt, userData: UserData, callback: (Throwable?, Boolean?) -> Unit) {
        // The result depends only on the stored username; the receipt and user data are not read.
        callback(null, SignInService.verifyPurchase(storedCredentials?.username))
    }

    fun verifyGoogleBillingPurchase(purchase: o_2, products: List<v>, callback: (Throwable?, Boolean?) -> Unit) {
        callback(null, SignInService.verifyPurchase(storedCredentials?.username))
    }

    fun getSubscriptionProducts(callback: (Throwable?, ArrayList<String>?) -> Unit) {
        callback(null, ArrayList(SignInService.products()))
    }

    fun logout(callback: (Throwable?, String?) -> Unit) {
        // The username is read before it is removed, so the callback reports who signed out, or
        // null when nobody was stored.
        val username = storedCredentials?.username
        // The service sign-out runs only when a token is held.
        token?.let { SignInService.signOut(it) }
        token = null
        currentProvider = null
        providerSubject.onNext(null)
        preferences.edit().remove("username").remove("password").remove("subscriberId").apply()
        UserStore.setUserId(null)
        callback(null, username)
    }
}
