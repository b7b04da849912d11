/*
 * Serves the Companion v1 JSON routes that act on the proxy core. Each handler reads a size-capped
 * request body and turns missing or badly typed fields into 400 answers. It then calls one
 * operation on receiver.hooks and, after most successful changes, announces them on ChangeBus
 * before answering with a small JSON object. Hook failures are mapped the same way in every
 * handler: CompanionHooks.NotFound becomes 404 not_found, Refused becomes 400, and any other
 * exception is logged and reported as core unavailable. The events handler instead opens a
 * server-sent event stream, registers it with the receiver's event hub, and starts the hub's
 * shared settings poller on first use.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.agent.PairingStore.Pairing
import com.github.kr328.clash.companion.protocol.CanonicalJson
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.companion.protocol.DelayResponse
import com.github.kr328.clash.companion.protocol.LogLine
import com.github.kr328.clash.companion.protocol.Modes
import com.github.kr328.clash.companion.protocol.ProxyList
import com.github.kr328.clash.util.ChangeBus
import com.github.kr328.clash.util.ChangeBus.Change
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import fi.iki.elonen.NanoHTTPD.Response.Status as HttpStatus
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Handlers for the Companion v1 routes. Each one reads the request, calls into the
 * receiver's `hooks` and answers with a JSON response.
 */
internal class GatewayServerRoutes(private val receiver: GatewayServer) {

    // Reads an optional string field, rejecting values that are not string scalars.
    private fun JsonElement.scalarString(name: String): String? {
        // A JSON null counts as an absent field, so callers get the same null as for a missing
        // key.
        if (this is JsonNull) return null
        // Objects and arrays fail here, while numbers and booleans pass this check but fail the
        // next one. For example, {"id": 5} yields "id must be a string", which the handlers answer
        // with 400.
        if (this !is JsonPrimitive) throw ControlDecodeException("$name must be a scalar")
        if (!isString) throw ControlDecodeException("$name must be a string")
        return content
    }

    // --- proxyList ---
    fun proxyList(session: IHTTPSession, pairing: Pairing): Response {
        // The catch arms below give every exception a fixed fallback text when it has no message.
        // For example, a NotFound with a null message answers 404 "not found".
        return try {
            GatewayServer.ok(ProxyList(receiver.hooks.proxyGroups()).toJson())
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- proxyProvidersSave ---
    fun proxyProvidersSave(session: IHTTPSession, pairing: Pairing): Response {
        // The body is read with a 65536-byte cap. When parseBody yields null, the request is
        // answered 400 before any field is checked.
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val name: String?
        val kind: String?
        try {
            // Field reads can throw ControlDecodeException, which the catch turns into a 400
            // carrying its message. Because that catch returns, name and kind are definitely
            // assigned after the try.
            val o = ControlReader(asObject("body", body))
            kind = o.str("kind"); name = o.str("name")?.takeIf { it.isNotEmpty() }
            // An empty name counts as missing, and kind must be exactly proxy or rule. A null kind
            // or one like "Proxy" is rejected.
            if (name == null || kind !in setOf("proxy", "rule")) {
                return GatewayServer.badRequest("name and kind (proxy or rule) are required")
            }
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            // The checks above guarantee both values are non-null here, so the !! cannot throw.
            receiver.hooks.updateProvider(kind!!, name!!)
            // Providers is emitted only after updateProvider returns, so a throwing hook skips the
            // emit.
            ChangeBus.emit(Change.Providers, true); GatewayServer.ok(JsonObject(mapOf("ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- proxyProvidersUpdate ---
    fun proxyProvidersUpdate(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val name: String?
        val kind: String?
        try {
            val o = ControlReader(asObject("body", body))
            kind = o.str("kind"); name = o.str("name")?.takeIf { it.isNotEmpty() }
            // Only kind proxy is accepted, and kind is not passed on: the health check is keyed by
            // name alone.
            if (name == null || kind != "proxy") {
                return GatewayServer.badRequest("name and kind (proxy) are required")
            }
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            receiver.hooks.healthCheckProvider(name!!)
            // This route announces Proxies, unlike proxyProvidersSave, which announces Providers.
            ChangeBus.emit(Change.Proxies, true); GatewayServer.ok(JsonObject(mapOf("ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- closeConnections ---
    fun closeConnections(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val id: String?
        try {
            val o = asObject("body", body)
            // Unlike most routes, a missing, null or empty id is not rejected here; it reaches
            // closeConnections as null.
            id = o["id"]?.scalarString("id")?.takeIf { it.isNotEmpty() }
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            val closed = receiver.hooks.closeConnections(id)
            ChangeBus.emit(Change.Connections, true)
            // closed carries the hook's return value alongside ok.
            GatewayServer.ok(JsonObject(mapOf("closed" to JsonPrimitive(closed), "ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- settingSet ---
    fun settingSet(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val key: String?
        val value: JsonElement?
        try {
            val o = ControlReader(asObject("body", body))
            // Only key is required. value comes from o.raw() without checks, so validation is left
            // to the matching setting's rejectValue.
            key = o.str("key")?.takeIf { it.isNotEmpty() }; value = o.raw()
            if (key == null) return GatewayServer.badRequest("key is required")
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            // The key must match a setting listed by hooks.settings(). An unknown key answers 404
            // before setSetting is reached.
            val setting = receiver.hooks.settings().firstOrNull { it.key == key }
                ?: return GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", "unknown setting: $key")
            // A non-null result from rejectValue becomes the 400 text, while null lets the value
            // through to setSetting.
            val rejection = setting.rejectValue(value ?: JsonNull)
            if (rejection != null) return GatewayServer.badRequest(rejection)
            val updated = receiver.hooks.setSetting(key!!, value as JsonPrimitive)
            ChangeBus.emit(Change.Settings, true)
            // The response embeds the setting as returned by setSetting, not the value that was
            // sent.
            GatewayServer.ok(JsonObject(mapOf("ok" to JsonPrimitive(true), "setting" to updated.toJson())))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- actionRun ---
    fun actionRun(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val id: String?
        try {
            val o = asObject("body", body)
            // The body field is named action, but it is matched against each action's id below.
            id = o["action"]?.scalarString("action")?.takeIf { it.isNotEmpty() }
            if (id == null) return GatewayServer.badRequest("action is required")
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            // Unknown ids answer 404 without calling runAction. The lookup runs inside the try, so
            // a failing actions() call gets the same error mapping.
            if (receiver.hooks.actions().none { it.id == id }) {
                return GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", "unknown action: $id")
            }
            receiver.hooks.runAction(id!!)
            GatewayServer.ok(JsonObject(mapOf("ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- delayTest ---
    fun delayTest(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val name: String?
        val g: String
        val u: String?
        val t: Int
        try {
            val o = ControlReader(asObject("body", body))
            val group = o.str("group"); name = o.str("node"); val url = o.str("url")
            // A missing timeout reads as 0, which selects the default below.
            val tv = o.int_("timeout") ?: 0
            if (group == null) return GatewayServer.badRequest("group is required")
            // Null and empty group give the same 400.
            g = group.takeIf { it.isNotEmpty() } ?: return GatewayServer.badRequest("group is required")
            // A timeout of 0 means 5000 ms, and any other value must lie within 100..30000. For
            // example, 50 answers 400, while 20000 is used as is.
            t = if (tv == 0) 5000 else if (tv !in 100..30000) return GatewayServer.badRequest("timeout must be 0 or within 100..30000 ms") else tv
            // An empty url is treated as absent and skips the check below.
            u = url?.takeIf { it.isNotEmpty() }
            if (u != null) {
                val valid = try {
                    // URI throws on unparsable text, which counts as invalid. A parsed URI also
                    // needs an http or https scheme and a host, so mailto:x and http:/path are
                    // both rejected.
                    val uri = URI(u)
                    (uri.scheme == "http" || uri.scheme == "https") && !uri.host.isNullOrEmpty()
                } catch (e: Exception) { false }
                if (!valid) return GatewayServer.badRequest("url must be an absolute http(s) URL")
            }
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            // An empty node is passed as null, and group and url go through as checked above.
            val delays = receiver.hooks.testDelay(t, g, name?.takeIf { it.isNotEmpty() }, u)
            // Proxies is emitted after the test returns and before the delays are encoded.
            ChangeBus.emit(Change.Proxies, true)
            GatewayServer.ok(DelayResponse(delays).toJson())
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- modeSet ---
    fun modeSet(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val m: String?
        try {
            val o = asObject("body", body)
            m = o["mode"]?.scalarString("mode")
            // A missing or null mode leaves m null, which fails this membership check, so the
            // later m!! only sees accepted values. Matching is exact, with no trimming or case
            // folding.
            if (m !in Modes.ALL) return GatewayServer.badRequest("mode must be rule, global or direct")
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            // The response reports the mode value returned by setMode.
            val mode = receiver.hooks.setMode(m!!); GatewayServer.ok(JsonObject(mapOf("mode" to JsonPrimitive(mode), "ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- profileSelect ---
    fun profileSelect(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val id: String?
        try {
            val o = asObject("body", body)
            id = o["id"]?.scalarString("id")?.takeIf { it.isNotEmpty() }
            // Null and empty ids are both rejected before selectProfile is called.
            if (id == null) return GatewayServer.badRequest("id is required")
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            // Profiles is emitted only after selectProfile returns, and active is the hook's
            // return value.
            val active = receiver.hooks.selectProfile(id!!); ChangeBus.emit(Change.Profiles, true)
            GatewayServer.ok(JsonObject(mapOf("active" to JsonPrimitive(active), "ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- profileUpdate ---
    fun profileUpdate(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val id: String?
        try {
            val o = asObject("body", body)
            // As in closeConnections, a missing or empty id is allowed and passed on as null.
            id = o["id"]?.scalarString("id")?.takeIf { it.isNotEmpty() }
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            receiver.hooks.updateProfile(id)
            ChangeBus.emit(Change.Profiles, true); GatewayServer.ok(JsonObject(mapOf("ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- selectProxy ---
    fun selectProxy(session: IHTTPSession, pairing: Pairing): Response {
        val body = GatewayServer.parseBody(session, 65536L) ?: return GatewayServer.badRequest("malformed body")
        val g: String?
        val n: String?
        try {
            val o = ControlReader(asObject("body", body))
            g = o.str("group")?.takeIf { it.isNotEmpty() }
            n = o.str("node")?.takeIf { it.isNotEmpty() }
            // Both group and node must be non-empty; an empty string counts as missing.
            if (g == null || n == null) return GatewayServer.badRequest("group and node are required")
        } catch (e: ControlDecodeException) { return GatewayServer.badRequest(e.message ?: "invalid body") }
        return try {
            val now = receiver.hooks.selectProxy(g!!, n!!)
            // The response echoes the group as sent and the now value returned by the hook.
            GatewayServer.ok(JsonObject(mapOf("group" to JsonPrimitive(g), "now" to JsonPrimitive(now), "ok" to JsonPrimitive(true))))
        } catch (e: CompanionHooks.NotFound) { GatewayServer.error(HttpStatus.NOT_FOUND, "not_found", e.message ?: "not found") }
        catch (e: CompanionHooks.Refused) { GatewayServer.badRequest(e.message ?: "refused") }
        catch (e: Exception) { Log.w("Companion hook failed: ${e.message}"); GatewayServer.coreUnavailable(e.message ?: "core unavailable") }
    }

    // --- events (SSE) ---
    fun events(session: IHTTPSession, pairing: Pairing): Response {
        // A session with no parameter map is treated as having no parameters.
        val params = session.parameters ?: emptyMap()
        // topics may repeat, and every value is split on commas and trimmed. For example,
        // topics=logs, traffic gives [logs, traffic].
        val requestedTopics = params["topics"].orEmpty().flatMap { it.split(',') }.map { it.trim() }
        // Only the first level value counts. An absent level becomes an empty string and skips
        // validation.
        val requestedLevel = params["level"]?.firstOrNull().orEmpty()
        if (requestedLevel.isNotEmpty() && requestedLevel !in LogLine.LEVELS) {
            return GatewayServer.badRequest("level must be one of ${LogLine.LEVELS.joinToString(", ")}")
        }

        // Status is built before any stream exists, so a failure answers core unavailable with
        // nothing registered.
        val status = try {
            receiver.buildStatus()
        } catch (e: Exception) {
            return GatewayServer.coreUnavailable(e.message ?: "status unavailable")
        }

        val events = receiver.events
        // Traffic frames are subscribed only when the client asked for traffic and the hub has a
        // traffic source.
        val stream = events.EventStream(
            pairing.tokenHash,
            "traffic" in requestedTopics && events.traffic != null,
        )
        // Status is always the first frame, queued before the stream is registered.
        stream.offer("event: status\ndata: " + CanonicalJson.encode(status.toJson()) + "\n\n")
        // Registering after the offer keeps any hub broadcast from landing ahead of the status
        // frame.
        events.streams.add(stream)
        // The first subscriber starts the periodic settings watch.
        synchronized(events) {
            // The check and assignment happen under the hub's lock, so concurrent first
            // subscribers start only one task.
            if (events.watchTask == null) {
                // The baseline fingerprint is taken before scheduling, so the first poll 15 s
                // later compares against it. If fingerprinting throws, the baseline stays null.
                events.lastSettings = runCatching { events.settingsFingerprint() }.getOrNull()
                // With a fixed delay, each poll starts 15000 ms after the previous one finishes,
                // so runs never overlap.
                events.watchTask = events.scheduler.scheduleWithFixedDelay(
                    CompanionEventHubTask(events, 1), 15000L, 15000L, TimeUnit.MILLISECONDS
                )
            }
        }
        // The stream itself is the response body, and a length of -1 leaves the size open so
        // frames can keep arriving.
        val response = NanoHTTPD.newFixedLengthResponse(HttpStatus.OK, "text/event-stream", stream, -1L)
        // no-cache keeps clients and intermediaries from serving a stored copy of the live stream.
        response.addHeader("Cache-Control", "no-cache")
        return response
    }

}
