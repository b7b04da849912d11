/*
 * The companion's own preferences (file "companion"): whether this device runs the agent, the
 * device id and display name it goes by, and the port its gateway last listened on.
 */
package com.github.kr328.clash.companion

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.github.kr328.clash.companion.protocol.Base64Url
import com.github.kr328.clash.companion.protocol.Ids

class CompanionStore(context: Context) {
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("companion", Context.MODE_PRIVATE)

    /** Whether the gateway runs; the dashboard starts it at launch when set. */
    var agentEnabled: Boolean
        get() = prefs.getBoolean("agent_enabled", false)
        set(value) = prefs.edit().putBoolean("agent_enabled", value).apply()

    /** This device's id: 16 random bytes, Base64Url, made once and kept. */
    val deviceId: String
        get() = prefs.getString("device_id", null)
            ?: Base64Url.encode(ByteArray(16).also { Ids.random.nextBytes(it) })
                .also { prefs.edit().putString("device_id", it).apply() }

    /** The name this device shows to paired devices; the device model until renamed. */
    var displayName: String
        get() = prefs.getString("display_name", null)
            ?: Build.MODEL?.takeIf { it.isNotBlank() }
            ?: "ClashFest"
        set(value) = prefs.edit().putString("display_name", value).apply()

    /** The port the gateway listened on last (0: none yet), tried first so pairings keep working. */
    var agentPort: Int
        get() = prefs.getInt("agent_port", 0)
        set(value) = prefs.edit().putInt("agent_port", value).apply()
}
