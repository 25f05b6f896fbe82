/*
 * Keeps the server base URL, the account e-mail and the access and refresh tokens in one private
 * SharedPreferences file. Each property reads from or writes to that file every time it is used,
 * so there is no cached copy to keep in sync. Writes use apply(), which updates the in-memory
 * values at once and saves them to disk in the background.
 */
package com.torderel.app.api

import android.content.Context
import android.content.SharedPreferences

/** Persists the server base URL, the account e-mail and the access/refresh token pair. */
class TokenStore(context: Context) {
    private val prefs = context.applicationContext
        .getSharedPreferences("torderel_auth", Context.MODE_PRIVATE)

    /**
     * Trailing slashes are trimmed when the value is written, so a value ending in "//" is stored
     * without them. An unset key reads back as DEFAULT_BASE.
     */
    var baseUrl: String
        get() = prefs.getString(KEY_BASE, DEFAULT_BASE) ?: DEFAULT_BASE
        set(value) = prefs.edit().putString(KEY_BASE, value.trimEnd('/')).apply()

    var accessToken: String?
        get() = prefs.getString(KEY_ACCESS, null)
        set(value) = prefs.edit().putString(KEY_ACCESS, value).apply()

    var refreshToken: String?
        get() = prefs.getString(KEY_REFRESH, null)
        set(value) = prefs.edit().putString(KEY_REFRESH, value).apply()

    var email: String?
        get() = prefs.getString(KEY_EMAIL, null)
        set(value) = prefs.edit().putString(KEY_EMAIL, value).apply()

    /**
     * Only the refresh token is checked, so a missing access token still counts as logged in.
     */
    val isLoggedIn: Boolean
        get() = !refreshToken.isNullOrEmpty()

    @Synchronized
    fun saveTokens(access: String, refresh: String) {
        // Both tokens are written in one edit, so a reader never sees a new access token paired
        // with an old refresh token.
        prefs.edit().putString(KEY_ACCESS, access).putString(KEY_REFRESH, refresh).apply()
    }

    fun clearTokens() {
        // The base URL and e-mail are kept, so the next login can reuse them.
        prefs.edit().remove(KEY_ACCESS).remove(KEY_REFRESH).apply()
    }

    companion object {
        private const val KEY_BASE = "base_url"
        private const val KEY_ACCESS = "access_token"
        private const val KEY_REFRESH = "refresh_token"
        private const val KEY_EMAIL = "email"
        private const val DEFAULT_BASE = "https://reader.example"
    }
}
