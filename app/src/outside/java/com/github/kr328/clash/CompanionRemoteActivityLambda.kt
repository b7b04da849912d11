/*
 * Turns a numeric classId into one blocking call on the activity's companion client and returns
 * the result as Any?. Most branches send a GET to a /v1 path and decode the body with
 * CompanionClient.decode; branch 1 decodes the mode itself, and branch 9 builds a ControllerStore.
 * Any id not listed sends the unpair request. The caller must cast the result to the type its id
 * yields.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.CompanionClient
import com.github.kr328.clash.companion.controller.CompanionError
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.companion.controller.from
import com.github.kr328.clash.companion.protocol.ActionList
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.ProviderList
import com.github.kr328.clash.companion.protocol.SettingList
import kotlinx.serialization.json.JsonObject
import okhttp3.ConnectionPool
import okio.Options

/**
 * classId picks the branch in invoke. Ids 0 to 11 have their own branch, and any other value,
 * negative ones included, falls to the unpair request.
 */
class CompanionRemoteActivityLambda(
    private val activity: CompanionRemoteActivity,
    private val classId: Int,
) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        return when (classId) {
        0 -> activity.client.proxies()
        1 -> {
            val body = activity.client.request("GET", "/v1/mode")
            // Only decoding failures of the body are reported as a bad response
            try {
                // mode is read as a required string and modes as a string list, so a missing mode
                // fails the decode.
                val reader = ConnectionPool(Options.asObject("body", body))
                ModeState(reader.reqStr("mode"), reader.strings("modes"))
            } catch (e: ControlDecodeException) {
                // When the exception has no message, the fixed text undecodable response is used.
                throw CompanionError("bad_response", e.message ?: "undecodable response")
            }
        }
        2 -> activity.client.status()
        3 -> activity.client.profiles()
        4 -> CompanionClient.decode(activity.client.request("GET", "/v1/connections")) { ConnectionList.fromJson(it) }
        5 -> CompanionClient.decode(activity.client.request("GET", "/v1/providers")) { ProviderList.fromJson(it) }.providers
        6 -> CompanionClient.decode(activity.client.request("GET", "/v1/settings")) { SettingList.fromJson(it) }
            .settings.mapNotNull { from(it) }
        7 -> CompanionClient.decode(activity.client.request("GET", "/v1/actions")) { ActionList.fromJson(it) }.actions
        8 -> activity.client.profiles()
        9 -> ControllerStore(activity)
        10 -> activity.client.status()
        11 -> activity.client.status()
        else -> {
            // The response is discarded, and Unit is returned so that this branch still yields a
            // value.
            activity.client.request("POST", "/v1/unpair", JsonObject(emptyMap()))
            Unit
        }
        }
    }
}
