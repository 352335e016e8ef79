/*
 * Stand-in for the sign-in, subscription and device-linking services: accounts live in memory
 * for the process. A sign-in needs an account made by createAccount; no account is subscribed
 * and no purchase verifies unless a test's own call (markPaid) says so; no second device ever
 * confirms an activation code. An account's TV provider (id, name, logo, info) is the one the
 * account of the same username in stubs/data/content/signin.json carries, if any.
 */
package signin

import com.google.gson.Gson
import java.util.UUID

object SignInService {
    private class Account(val password: String, val subscriberId: String)

    private val accounts = mutableMapOf<String, Account>()
    private val sessions = mutableMapOf<String, String>()
    private val paid = mutableSetOf<String>()
    private val codes = mutableSetOf<String>()

    /** Makes an account and returns its subscriber id. */
    @Synchronized fun createAccount(username: String, password: String): String {
        require(username.isNotBlank() && password.isNotBlank()) { "Username and password are required" }
        check(!accounts.containsKey(username)) { "Account $username already exists" }
        return UUID.randomUUID().toString().also { accounts[username] = Account(password, it) }
    }

    /** Returns a session token, or throws for an unknown user or a wrong password. */
    @Synchronized fun signIn(username: String, password: String): String {
        val account = accounts[username] ?: throw SecurityException("Unknown user")
        if (account.password != password) throw SecurityException("Wrong password")
        return UUID.randomUUID().toString().also { sessions[it] = username }
    }

    @Synchronized fun signOut(token: String) { sessions.remove(token) }

    /** The TV provider of the user's account: id, name, logo and info; null without one. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized fun provider(username: String): Map<String, String>? = accounts[username]?.let {
        servers.ContentServer.accounts().firstOrNull { it.get("username").asString == username }
            ?.get("provider")?.let { Gson().fromJson(it, Map::class.java) as Map<String, String> }
    }

    @Synchronized fun subscriberId(username: String): String? = accounts[username]?.subscriberId

    @Synchronized fun hasSubscription(username: String): Boolean = paid.contains(username)

    /** A receipt or purchase verifies only for a user a test has marked paid. */
    @Synchronized fun verifyPurchase(username: String?): Boolean = username != null && paid.contains(username)

    /** Products the store offers: none without a billing service. */
    fun products(): List<String> = emptyList()

    @Synchronized fun newActivationCode(): String =
        UUID.randomUUID().toString().substring(0, 6).uppercase().also { codes.add(it) }

    /** No second device confirms a code here. */
    fun isActivated(code: String?): Boolean = false

    /** A test's own call: the user has paid. */
    @Synchronized fun markPaid(username: String) { paid.add(username) }

    @Synchronized fun reset() { accounts.clear(); sessions.clear(); paid.clear(); codes.clear() }
}
