/*
 * Serves the gateway's read endpoints. Each instance is built with a numeric kind and, when
 * invoked, answers with the matching hook's data encoded as JSON. Kinds 2, 4 and 7 always answer
 * not found, and any kind outside 0 to 8 falls through to connections. Every hook call goes
 * through hook, so exceptions thrown while reading hook data become error responses instead of
 * escaping invoke.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.protocol.ActionList
import com.github.kr328.clash.companion.protocol.ProviderList
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response.Status
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject

/**
 * Route handlers for [GatewayServer]. [kind] selects which handler this instance is.
 */
internal class GatewayServerHandler(
    private val server: GatewayServer,
    private val kind: Int,
) : Function2<NanoHTTPD.IHTTPSession, PairingStore.Pairing, NanoHTTPD.Response> {
    @Suppress("CyclomaticComplexMethod")
    override fun invoke(session: NanoHTTPD.IHTTPSession, pairing: PairingStore.Pairing): NanoHTTPD.Response = when (kind) {
        0 -> hook {
            GatewayServer.ok(buildJsonObject {
                // The settings list is wrapped under a settings key rather than returned as a bare
                // array.
                put("settings", JsonArray(server.hooks.settings().map { it.toJson() }))
            })
        }
        1 -> hook { GatewayServer.ok(server.hooks.traffic().toJson()) }
        2 -> GatewayServer.error(Status.NOT_FOUND, "not_found", "not supported")
        3 -> hook { GatewayServer.ok(ActionList(server.hooks.actions()).toJson()) }
        4 -> GatewayServer.error(Status.NOT_FOUND, "not_found", "not supported")
        5 -> hook { GatewayServer.ok(server.hooks.mode().toJson()) }
        6 -> hook { GatewayServer.ok(server.hooks.profiles().toJson()) }
        7 -> GatewayServer.error(Status.NOT_FOUND, "not_found", "not supported")
        8 -> hook { GatewayServer.ok(ProviderList(server.hooks.providers()).toJson()) }
        else -> hook { GatewayServer.ok(server.hooks.connections().toJson()) }
    }

    // Maps hook failures to error responses: not found, refused, or core unavailable.
    private inline fun hook(block: () -> NanoHTTPD.Response): NanoHTTPD.Response = try {
        block()
    } catch (e: CompanionHooks.NotFound) {
        GatewayServer.error(Status.NOT_FOUND, "not_found", e.message ?: "not found")
    } catch (e: CompanionHooks.Refused) {
        GatewayServer.badRequest(e.message ?: "refused")
    } catch (e: Exception) {
        // Any other exception is logged and reported as core unavailable, with fallback text when
        // the exception carries no message.
        Log.w("Companion hook failed: ${e.message}")
        GatewayServer.coreUnavailable(e.message ?: "core unavailable")
    }
}
