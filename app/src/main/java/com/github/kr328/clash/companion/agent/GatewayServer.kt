/*
 * The companion gateway's HTTPS server. Every request names a route of the table below by method
 * and path and must carry a pairing token (`Authorization: Bearer <token>`); the token is checked
 * against PairingStore before the route's handler runs. Answers are JSON objects; errors are
 * `{"error": code, "message": text}` with the matching HTTP status. The routes act through
 * CompanionHooks; /v1/events streams server-sent events from the CompanionEventHub.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.companion.CompanionStore
import com.github.kr328.clash.companion.protocol.CanonicalJson
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.Status
import com.github.kr328.clash.companion.protocol.Summary
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.util.ChangeBus
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayOutputStream
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Routes are matched by path first and by method second, so a known path with the wrong verb gets
 * 405 and not 404. The pairing token is checked only after a route matches, so an unknown path
 * answers 404 even without a token.
 */
internal class GatewayServer(
    val hooks: CompanionHooks,
    private val pairings: PairingStore,
    private val store: CompanionStore,
    private val app: String,
    private val summary: () -> Summary?,
    identity: CompanionTlsIdentity,
    port: Int,
) : NanoHTTPD(port) {
    /** Fans engine and app changes out to the open /v1/events streams. */
    val events = CompanionEventHub(
        status = ::buildStatus,
        settingsFingerprint = { CanonicalJson.encode(JsonObject(mapOf("settings" to JsonArray(hooks.settings().map { it.toJson() })))) },
        traffic = { hooks.traffic() },
        isAuthorized = pairings::contains,
    )

    /**
     * Declared before routes, whose method references on handlers are bound when that list is
     * built; property initializers run in declaration order.
     */
    private val handlers = GatewayServerRoutes(this)

    /** The routes by method and path, with the capability each offers. */
    private val routes: List<Route> = listOf(
        Route(Method.GET, "/v1/status", "status") { _, _ -> ok(buildStatus().toJson()) },
        Route(Method.POST, "/v1/power", "power", ::power),
        Route(Method.POST, "/v1/rename", "rename", ::rename),
        Route(Method.POST, "/v1/unpair", "unpair") { _, pairing ->
            pairings.revoke(pairing.tokenHash)
            // The token is revoked before the event hub is told to drop it, and the hub's
            // isAuthorized callback reads the same PairingStore.
            events.dropToken(pairing.tokenHash)
            ok(JsonObject(mapOf("ok" to JsonPrimitive(true))))
        },
        Route(Method.POST, "/v1/subscription", "subscription", ::subscription),
        Route(Method.GET, "/v1/proxies", "proxies", handlers::proxyList),
        Route(Method.POST, "/v1/proxies/select", "select", handlers::selectProxy),
        Route(Method.POST, "/v1/delay", "delay", handlers::delayTest),
        Route(Method.GET, "/v1/mode", "mode", GatewayServerHandler(this, 5)),
        Route(Method.POST, "/v1/mode", "mode", handlers::modeSet),
        Route(Method.GET, "/v1/profiles", "profiles", GatewayServerHandler(this, 6)),
        Route(Method.POST, "/v1/profiles/select", "profiles", handlers::profileSelect),
        Route(Method.POST, "/v1/profiles/update", "profile_update", handlers::profileUpdate),
        Route(Method.GET, "/v1/providers", "providers", GatewayServerHandler(this, 8)),
        Route(Method.POST, "/v1/providers/update", "providers", handlers::proxyProvidersSave),
        Route(Method.POST, "/v1/providers/healthcheck", "providers", handlers::proxyProvidersUpdate),
        Route(Method.GET, "/v1/connections", "connections", GatewayServerHandler(this, 9)),
        Route(Method.POST, "/v1/connections/close", "connections", handlers::closeConnections),
        Route(Method.GET, "/v1/traffic", "traffic", GatewayServerHandler(this, 1)),
        Route(Method.GET, "/v1/settings", "settings", GatewayServerHandler(this, 0)),
        Route(Method.POST, "/v1/settings", "settings", handlers::settingSet),
        Route(Method.GET, "/v1/actions", "actions", GatewayServerHandler(this, 3)),
        Route(Method.POST, "/v1/actions", "actions", handlers::actionRun),
        Route(Method.GET, "/v1/events", "events", handlers::events),
    )

    /** The capabilities the routes offer, in the protocol's order. */
    private val capabilities = routes.map { it.capability }.distinct().sortedWith(GatewayServerSortedComparator(0))

    init {
        // Every accepted connection is wrapped by the identity's TLS server socket factory, so the
        // gateway speaks only HTTPS with the companion certificate. The init block runs after
        // events, handlers and routes are built.
        setServerSocketFactory(GatewayServerSocketFactory(identity.sslContext().serverSocketFactory))
    }

    /**
     * The session is wrapped so parseBody can mark the body as read. For example, a POST to
     * /v1/power that fails authorization leaves its declared body unread, so that connection is
     * closed after the 401.
     */
    override fun serve(session: IHTTPSession): Response {
        val tracked = BodyTrackingSession(session)
        val response = route(tracked)
        // A body nobody read would be taken for the next request on this connection.
        if (!tracked.bodyConsumed && (session.headers["content-length"]?.toLongOrNull() ?: 0L) > 0L) {
            response.closeConnection(true)
        }
        return response
    }

    private fun route(session: BodyTrackingSession): Response {
        // A trailing slash is ignored, so "/v1/status/" matches "/v1/status". A bare "/" becomes
        // "", which no route has, so it gets 404.
        val path = session.uri.trimEnd('/')
        val onPath = routes.filter { it.path == path }
        if (onPath.isEmpty()) return error(Response.Status.NOT_FOUND, "not_found", "no route $path")
        val route = onPath.firstOrNull { it.method == session.method }
            ?: return error(Response.Status.METHOD_NOT_ALLOWED, "method_not_allowed", "${session.method} not allowed on $path")
        // The header must begin with the exact, case-sensitive "Bearer " prefix. substring(7)
        // drops those seven characters and trim removes surrounding spaces, so a blank token falls
        // through to 401.
        val token = session.headers["authorization"]?.takeIf { it.startsWith("Bearer ") }?.substring(7)?.trim()
        // The optional x-device-name header goes to authorize with the token and may be null
        // there.
        val pairing = token?.takeIf { it.isNotEmpty() }?.let { pairings.authorize(it, session.headers["x-device-name"]) }
            ?: return error(Response.Status.UNAUTHORIZED, "unauthorized", "pairing token missing or revoked")
        // Any Exception a handler lets escape becomes a 503 core_unavailable. A handler that wants
        // 400, 409 or 415 must catch its own exceptions, as power, rename and subscription do.
        return try {
            route.handler(session, pairing)
        } catch (e: Exception) {
            Log.w("Companion route $path failed: ${e.message}")
            coreUnavailable(e.message ?: "core unavailable")
        }
    }

    /** This device's status: who it is, whether it runs, what it offers, and a summary. */
    fun buildStatus(): Status = Status(
        app,
        capabilities,
        store.deviceId,
        store.displayName,
        hooks.powerState(),
        VERSION,
        runCatching { summary() }.getOrNull(),
    )

    /**
     * The body is capped at 4096 bytes and must carry an action of on, off or toggle. The reply
     * carries the state that hooks.power returns, not the requested action.
     */
    private fun power(session: IHTTPSession, pairing: PairingStore.Pairing): Response {
        val body = parseBody(session, 4096L) ?: return badRequest("malformed body")
        return try {
            val action = ControlReader(asObject("body", body)).reqStr("action")
            if (action !in setOf("on", "off", "toggle")) return badRequest("action must be on, off or toggle")
            val state = hooks.power(action)
            // The Power change is emitted only after hooks.power returns without throwing.
            ChangeBus.emit(ChangeBus.Change.Power, true)
            ok(JsonObject(mapOf("ok" to JsonPrimitive(true), "power" to JsonPrimitive(state))))
        } catch (e: ControlDecodeException) {
            badRequest(e.message ?: "invalid body")
        } catch (e: CompanionHooks.PowerUnavailable) {
            // PowerUnavailable maps to 409 Conflict.
            error(Response.Status.CONFLICT, "power_unavailable", e.message ?: "power unavailable")
        }
    }

    private fun rename(session: IHTTPSession, pairing: PairingStore.Pairing): Response {
        val body = parseBody(session, 4096L) ?: return badRequest("malformed body")
        return try {
            val name = ControlReader(asObject("body", body)).reqStr("name").trim()
            // Length is checked after trimming, so "   " is refused as empty and a 70-character
            // name is refused even if it would fit after the cut. The reply echoes the trimmed
            // name.
            if (name.isEmpty() || name.length > 64) return badRequest("name must be 1..64 characters")
            hooks.rename(name)
            ChangeBus.emit(ChangeBus.Change.Name, false)
            ok(JsonObject(mapOf("name" to JsonPrimitive(name), "ok" to JsonPrimitive(true))))
        } catch (e: ControlDecodeException) {
            badRequest(e.message ?: "invalid body")
        }
    }

    private fun subscription(session: IHTTPSession, pairing: PairingStore.Pairing): Response {
        // 1 shl 20 is 1048576 bytes, a much larger cap than the 4096 used by power and rename,
        // because the request may carry a whole subscription inline as base64.
        val body = parseBody(session, 1L shl 20) ?: return badRequest("malformed body")
        return try {
            val o = ControlReader(asObject("body", body))
            val name = o.reqStr("name")
            val url = o.str("url")
            val base64 = o.str("base64")
            // At least one of url and base64 must be present. Both may be given, and both are
            // passed on to importSubscription.
            if (url == null && base64 == null) return badRequest("url or base64 is required")
            hooks.importSubscription(name, url, base64)
            ChangeBus.emit(ChangeBus.Change.Profiles, false)
            ok(JsonObject(mapOf("ok" to JsonPrimitive(true))))
        } catch (e: ControlDecodeException) {
            badRequest(e.message ?: "invalid body")
        } catch (e: CompanionHooks.PayloadUnsupported) {
            // PayloadUnsupported maps to 415 Unsupported Media Type.
            error(Response.Status.UNSUPPORTED_MEDIA_TYPE, "unsupported", e.message ?: "payload unsupported")
        }
    }

    companion object {
        /** The protocol version in /v1/status. */
        const val VERSION = 1

        /**
         * Used only by parseBody here. Output goes through CanonicalJson instead.
         */
        private val json = Json { ignoreUnknownKeys = true }

        /** 200 with [body]. */
        fun ok(body: JsonObject): Response = json(Response.Status.OK, body)

        /** [status] with the error [code] and [message]. */
        fun error(status: Response.Status, code: String, message: String): Response =
            json(status, JsonObject(mapOf("error" to JsonPrimitive(code), "message" to JsonPrimitive(message))))

        /** 400: the request is wrong, or the app refused it. */
        fun badRequest(message: String): Response = error(Response.Status.BAD_REQUEST, "bad_request", message)

        /** 503: the engine could not answer. */
        fun coreUnavailable(message: String): Response = error(Response.Status.SERVICE_UNAVAILABLE, "core_unavailable", message)

        /**
         * The body is encoded with CanonicalJson, so every reply, errors included, has a fixed
         * length and a JSON content type.
         */
        private fun json(status: Response.Status, body: JsonObject): Response =
            newFixedLengthResponse(status, "application/json", CanonicalJson.encode(body))

        /**
         * The request body as JSON: null when it is missing, longer than [limit] bytes or not
         * JSON.
         */
        fun parseBody(session: IHTTPSession, limit: Long): JsonElement? {
            // A missing or non-numeric Content-Length yields null, so a body sent without a
            // declared length is treated as malformed.
            val length = session.headers["content-length"]?.toLongOrNull() ?: return null
            if (length <= 0 || length > limit) return null
            // toInt cannot overflow, because the limit passed by callers is at most 1 MiB.
            val bytes = ByteArrayOutputStream(length.toInt())
            val buffer = ByteArray(4096)
            var left = length
            while (left > 0) {
                // Each read asks for at most the smaller of 4096 and the bytes still owed. A
                // 5000-byte body is read as 4096 bytes, then 904.
                val n = session.inputStream.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                // If the stream ends early, the result is null and the body stays unmarked, so
                // serve closes the connection.
                if (n < 0) return null
                bytes.write(buffer, 0, n)
                left -= n
            }
            (session as? BodyTrackingSession)?.bodyConsumed = true
            // The bytes are decoded as UTF-8. A parse failure becomes null, which callers turn
            // into 400 "malformed body".
            return runCatching { json.parseToJsonElement(bytes.toString(Charsets.UTF_8.name())) }.getOrNull()
        }
    }
}
