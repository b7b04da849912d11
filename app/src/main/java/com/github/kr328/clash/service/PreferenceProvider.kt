/*
 * Opens the preferences the service and the app share (service settings, per-profile brand data
 * and one-time migration markers), the same file from whichever process asks.
 */
package com.github.kr328.clash.service

import android.content.Context
import android.content.SharedPreferences

object PreferenceProvider {
    private const val FILE_NAME = "service"

    /** The shared service preferences, opened through the application context. */
    fun createSharedPreferencesFromContext(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
}
