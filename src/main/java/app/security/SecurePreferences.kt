/*
 * Wraps one private SharedPreferences file with string get, put, remove and clear, reached through
 * a shared instance.
 */
package app.security

import android.content.Context
import android.content.SharedPreferences
import app.shared.SharedContext

/**
 * The app's private key/value store.
 */
class SecurePreferences {

    /**
     * Looked up anew on each access from the application context, so construction needs no
     * context.
     */
    private val preferences: SharedPreferences
        get() = SharedContext.appContext.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE)

    fun get(key: String): String? = preferences.getString(key, null)

    /**
     * apply writes in the background; a null value removes the key.
     */
    fun put(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun putString(key: String, value: String?) = put(key, value)

    fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    fun clear() {
        preferences.edit().clear().apply()
    }

    companion object {
        @JvmField
        val instance = SecurePreferences()

        @JvmStatic
        fun getInstance() = instance

        fun remove(key: String) = instance.remove(key)
    }
}
