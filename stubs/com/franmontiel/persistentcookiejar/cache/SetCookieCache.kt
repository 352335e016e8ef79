/* Stand-in for PersistentCookieJar's cookie cache: one cookie per name, domain and path, the newest kept. */
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val cookies = linkedMapOf<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) = newCookies.forEach { cookies[keyOf(it)] = it }

    fun removeAll(old: Collection<Cookie>) = old.forEach { cookies.remove(keyOf(it)) }

    fun all(): List<Cookie> = cookies.values.toList()

    companion object {
        fun keyOf(cookie: Cookie) = "${if (cookie.secure()) "https" else "http"}://${cookie.domain()}${cookie.path()}|${cookie.name()}"
    }
}
