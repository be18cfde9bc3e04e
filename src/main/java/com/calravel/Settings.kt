/*
 * Gives typed access to the "settings" preferences; writes use apply, so they are saved in the
 * background.
 */
package com.calravel

import android.content.SharedPreferences

class Settings(private val prefs: SharedPreferences) {
    /**
     * Reads true until something stores false.
     */
    var isFirstStart: Boolean
        get() = prefs.getBoolean("isFirstStart", true)
        set(value) = prefs.edit().putBoolean("isFirstStart", value).apply()

    val tutorialShownForAppVersion = StringSetting("tutorialShownForAppVersion")

    inner class StringSetting(private val key: String) {
        // Null until a value has been set.
        fun get(): String? = prefs.getString(key, null)

        fun set(value: String) = prefs.edit().putString(key, value).apply()
    }
}
