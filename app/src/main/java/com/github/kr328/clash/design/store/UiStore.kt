/*
 * The app's interface settings, kept in the app process's own preferences: the interface language
 * and the night mode.
 */
package com.github.kr328.clash.design.store

import android.content.Context
import android.content.SharedPreferences
import com.github.kr328.clash.design.model.AppLanguage
import com.github.kr328.clash.design.model.DarkMode

class UiStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /** The interface language; an unknown stored name reads as [AppLanguage.System]. */
    var appLanguage: AppLanguage
        get() = enumOf(prefs.getString("app_language", null), AppLanguage.System)
        set(value) = prefs.edit().putString("app_language", value.name).apply()

    /** The night mode; an unknown stored name reads as [DarkMode.Auto]. */
    var darkMode: DarkMode
        get() = enumOf(prefs.getString("dark_mode", null), DarkMode.Auto)
        set(value) = prefs.edit().putString("dark_mode", value.name).apply()

    /** Whether the proxy runs as a VPN that routes the device's traffic (the default). */
    var enableVpn: Boolean
        get() = prefs.getBoolean("enable_vpn", true)
        set(value) = prefs.edit().putBoolean("enable_vpn", value).apply()

    private inline fun <reified T : Enum<T>> enumOf(name: String?, default: T): T =
        enumValues<T>().firstOrNull { it.name == name } ?: default

    companion object {
        /** The preferences file of the interface settings. */
        const val PREFERENCE_NAME = "ui"
    }
}
