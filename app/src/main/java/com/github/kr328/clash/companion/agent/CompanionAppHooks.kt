/*
 * The app's own companion hooks: renaming this device, turning the proxy on and off and telling
 * its state, importing a subscription a controller shares. The engine operations are
 * CompanionRemoteControl's; it forwards these here.
 */
package com.github.kr328.clash.companion.agent

import android.content.Context
import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.protocol.ActionInfo
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.protocol.Delay
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.ProfileList
import com.github.kr328.clash.companion.protocol.ProviderInfo
import com.github.kr328.clash.companion.protocol.ProxyGroup
import com.github.kr328.clash.companion.protocol.Setting
import com.github.kr328.clash.companion.protocol.Traffic
import com.github.kr328.clash.remote.StatusClient
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.startClashService
import com.github.kr328.clash.util.stopClashService
import com.github.kr328.clash.util.withProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive

internal class CompanionAppHooks(private val context: Context) : CompanionHooks {
    override fun rename(name: String) {
        CompanionStore(context).displayName = name
    }

    /** "on", "off" or "toggle"; answers the state asked for. */
    override fun power(action: String): String {
        val on = when (action) {
            "on" -> true
            "off" -> false
            else -> powerState() != "on"
        }
        if (on) {
            // A non-null Intent means the VPN permission must be granted on this device first.
            if (context.startClashService() != null) {
                throw CompanionHooks.PowerUnavailable("VPN permission not granted on the agent device")
            }
        } else {
            context.stopClashService()
        }
        return if (on) "on" else "off"
    }

    override fun powerState(): String =
        if (StatusClient(context, false).statusSnapshot().serviceRunning) "on" else "off"

    /** Imports the subscription at [url] as a URL profile named [name]; payloads are refused. */
    override fun importSubscription(name: String, url: String?, base64: String?) {
        if (url == null) throw CompanionHooks.PayloadUnsupported("only subscription URLs are imported")
        runBlocking(Dispatchers.IO) {
            withProfile { create(Profile.Type.Url, name, url).also { commit(it, null) } }
        }
    }

    override fun traffic(): Traffic = unsupported()
    override fun actions(): List<ActionInfo> = unsupported()
    override fun running(): Boolean = unsupported()
    override fun mode(): ModeState = unsupported()
    override fun setMode(mode: String): String = unsupported()
    override fun selectProxy(group: String, proxy: String): String = unsupported()
    override fun selectProfile(id: String): String = unsupported()
    override fun profiles(): ProfileList = unsupported()
    override fun providers(): List<ProviderInfo> = unsupported()
    override fun proxyGroups(): List<ProxyGroup> = unsupported()
    override fun connections(): ConnectionList = unsupported()
    override fun closeConnections(id: String?): Int = unsupported()
    override fun testDelay(timeout: Int, group: String, proxy: String?, url: String?): List<Delay> = unsupported()
    override fun settings(): List<Setting> = unsupported()
    override fun setSetting(key: String, value: JsonPrimitive): Setting = unsupported()
    override fun updateProvider(kind: String, name: String) = unsupported()
    override fun healthCheckProvider(name: String) = unsupported()
    override fun runAction(id: String) = unsupported()
    override fun updateProfile(id: String?) = unsupported()

    /** The engine operations are CompanionRemoteControl's, which never forwards them here. */
    private fun unsupported(): Nothing = throw UnsupportedOperationException("answered by CompanionRemoteControl")
}
