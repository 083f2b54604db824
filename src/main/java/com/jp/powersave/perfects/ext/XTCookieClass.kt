package com.jp.powersave.perfects.ext

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Keeps cookies in memory per host for the life of the process; expired ones are dropped on load.
 */
object XTCookieClass {

    private val store = HashMap<String, MutableList<Cookie>>()

    val cookieJar: CookieJar = object : CookieJar {
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            synchronized(store) {
                val list = store.getOrPut(url.host) { ArrayList() }
                // A saved cookie replaces a stored one of the same name instead of sitting beside
                // it.
                list.removeAll { old -> cookies.any { it.name == old.name } }
                list.addAll(cookies)
            }
        }

        override fun loadForRequest(url: HttpUrl): List<Cookie> {
            synchronized(store) {
                val list = store[url.host] ?: return emptyList()
                // Expired cookies are removed from the store itself, not only left out of the
                // returned list.
                list.removeAll { it.expiresAt < System.currentTimeMillis() }
                return list.filter { it.matches(url) }
            }
        }
    }
}
