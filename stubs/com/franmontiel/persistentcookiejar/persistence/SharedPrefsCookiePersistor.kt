/* Stand-in for PersistentCookieJar's persistor: cookies saved as Set-Cookie strings in SharedPreferences. */
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl

class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    /**
     * Reads back Set-Cookie text, while the library's persistor stores encoded serialized cookies
     * instead.
     */
    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (key, value) ->
        val url = HttpUrl.parse(key.substringBefore("|"))
        if (url != null && value is String) Cookie.parse(url, value) else null
    }

    fun saveAll(cookies: Collection<Cookie>) {
        prefs.edit().apply { cookies.forEach { putString(SetCookieCache.keyOf(it), it.toString()) } }.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        prefs.edit().apply { cookies.forEach { remove(SetCookieCache.keyOf(it)) } }.apply()
    }
}
