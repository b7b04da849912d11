/*
 * The controller's client for one paired agent: HTTPS to the agent's host and port, trusting only
 * the certificate whose SHA-256 fingerprint the pairing carried (the host name is not checked, the
 * pin stands for it), with the pairing token as `Authorization: Bearer` and this device's name as
 * `X-Device-Name`. Every call blocks; callers run them off the main thread. Agent errors
 * (`{"error": code, "message": text}`) and replies that don't decode are thrown as CompanionError,
 * network failures as IOException.
 */
package com.github.kr328.clash.companion.controller

import com.github.kr328.clash.companion.protocol.ActionInfo
import com.github.kr328.clash.companion.protocol.ActionList
import com.github.kr328.clash.companion.protocol.Base64Url
import com.github.kr328.clash.companion.protocol.ConnectionList
import com.github.kr328.clash.companion.protocol.ControlDecodeException
import com.github.kr328.clash.companion.protocol.ControlReader
import com.github.kr328.clash.companion.protocol.Delay
import com.github.kr328.clash.companion.protocol.DelayResponse
import com.github.kr328.clash.companion.protocol.ModeState
import com.github.kr328.clash.companion.protocol.ProfileList
import com.github.kr328.clash.companion.protocol.ProviderInfo
import com.github.kr328.clash.companion.protocol.ProviderList
import com.github.kr328.clash.companion.protocol.ProxyList
import com.github.kr328.clash.companion.protocol.SettingList
import com.github.kr328.clash.companion.protocol.Status
import com.github.kr328.clash.companion.protocol.Summary
import com.github.kr328.clash.companion.protocol.asObject
import com.github.kr328.clash.companion.protocol.fromJson
import com.github.kr328.clash.service.model.Profile
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CompanionClient(
    private val agent: ControllerStore.PairedAgent,
    /** This controller's own id, kept for the calls that name it. */
    val deviceId: String,
    private val displayName: String,
) {
    /** `https://host:port` of the agent (an IPv6 host in brackets). */
    private val base = HttpUrl.Builder().scheme("https").host(agent.host).port(agent.port).build()
        .toString().trimEnd('/')

    /** Accepts only the agent's own certificate, by its fingerprint. */
    private val pin = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) =
            throw CertificateException("not a server")

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            val seen = chain.firstOrNull()
                ?.let { Base64Url.encode(MessageDigest.getInstance("SHA-256").digest(it.encoded)) }
            if (seen != agent.fp) throw CertificateException("certificate $seen is not the paired one")
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    /** For the quick calls: reads, switches, selections. */
    val client: OkHttpClient = OkHttpClient.Builder()
        .sslSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(pin), null) }.socketFactory, pin)
        .hostnameVerifier { _, _ -> true }
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /** For calls the agent may take long over: delay tests, profile and provider updates, actions. */
    val slowClient: OkHttpClient = client.newBuilder().readTimeout(90, TimeUnit.SECONDS).build()

    /** For the event stream: the agent sends a heartbeat every 15 s, so 45 s of silence is a drop. */
    val streamClient: OkHttpClient = client.newBuilder().readTimeout(45, TimeUnit.SECONDS).build()

    /** A request to [path] (with its query) on the agent, carrying the pairing's credentials. */
    fun authorized(path: String): Request.Builder = Request.Builder()
        .url(base + path)
        .header("Authorization", "Bearer ${agent.token}")
        .header("X-Device-Name", displayName)

    /**
     * Sends [method] [path] with [body] as JSON through [client] and returns the reply object.
     * A non-2xx reply throws [errorFrom]'s error; a reply that is no JSON object throws
     * "bad_response".
     */
    fun request(method: String, path: String, body: JsonObject? = null, client: OkHttpClient = this.client): JsonObject {
        val payload = body?.toString()?.toRequestBody(JSON_TYPE)
        client.newCall(authorized(path).method(method, payload).build()).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw errorFrom(response.code, text)
            val element = runCatching { json.parseToJsonElement(text) }.getOrNull()
            return decode(element ?: JsonPrimitive(text)) { asObject("body", it) }
        }
    }

    /** Who the agent is, whether its engine runs, what it offers. */
    fun status(): Status = decode(request("GET", "/v1/status")) { statusFrom(it) }

    /** The agent's mode and the modes it offers. */
    fun mode(): ModeState = decode(request("GET", "/v1/mode")) {
        val reader = ControlReader(asObject("body", it))
        ModeState(reader.reqStr("mode"), reader.strings("modes"))
    }

    /** Switches the agent to [mode] ("rule", "global" or "direct"). */
    fun mode(mode: String) {
        request("POST", "/v1/mode", buildJsonObject { put("mode", mode) })
    }

    /** Starts ([on]) or stops the agent's engine. */
    fun power(on: Boolean) {
        request("POST", "/v1/power", buildJsonObject { put("action", if (on) "on" else "off") }, slowClient)
    }

    fun proxies(): ProxyList = decode(request("GET", "/v1/proxies")) { ProxyList.fromJson(it) }

    /** Selects [proxy] in [group]. */
    fun select(group: String, proxy: String) {
        request("POST", "/v1/proxies/select", buildJsonObject { put("group", group); put("node", proxy) })
    }

    /** Tests every node of [group]. */
    fun delays(group: String): List<Delay> =
        decode(request("POST", "/v1/delay", buildJsonObject { put("group", group) }, slowClient)) {
            DelayResponse.fromJson(it)
        }.delays

    /** Tests [node] of [group]. */
    fun delay(group: String, node: String): List<Delay> =
        decode(request("POST", "/v1/delay", buildJsonObject { put("group", group); put("node", node) }, slowClient)) {
            DelayResponse.fromJson(it)
        }.delays

    fun profiles(): ProfileList = decode(request("GET", "/v1/profiles")) { ProfileList.Companion.fromJson(it) }

    /** Makes profile [id] the agent's active one. */
    fun profileUse(id: String) {
        request("POST", "/v1/profiles/select", buildJsonObject { put("id", id) })
    }

    /** Updates profile [id] from its source; null updates every profile. */
    fun profileUpdate(id: String?) {
        request("POST", "/v1/profiles/update", buildJsonObject { id?.let { put("id", it) } }, slowClient)
    }

    /** The same as [profileUpdate]. */
    fun updateProfile(id: String?) = profileUpdate(id)

    fun connections(): ConnectionList =
        decode(request("GET", "/v1/connections")) { ConnectionList.Companion.fromJson(it) }

    fun providers(): List<ProviderInfo> =
        decode(request("GET", "/v1/providers")) { ProviderList.fromJson(it) }.providers

    /** The agent's settings this controller can show (bool and enum). */
    fun settings(): List<RemoteSetting> =
        decode(request("GET", "/v1/settings")) { SettingList.Companion.fromJson(it) }.settings.mapNotNull { from(it) }

    fun setSetting(key: String, value: SettingValue) {
        request("POST", "/v1/settings", buildJsonObject {
            put("key", key)
            when (value) {
                is SettingValue.Bool -> put("value", value.value)
                is SettingValue.Str -> put("value", value.value)
            }
        })
    }

    fun actions(): List<ActionInfo> = decode(request("GET", "/v1/actions")) { ActionList.fromJson(it) }.actions

    /** Runs action [id] on the agent. */
    fun action(id: String) {
        request("POST", "/v1/actions", buildJsonObject { put("action", id) }, slowClient)
    }

    /** Asks the agent to drop this pairing; true when it says it did. */
    fun forget(): Boolean =
        request("POST", "/v1/unpair", JsonObject(emptyMap()))["ok"].let { (it as? JsonPrimitive)?.booleanOrNull == true }

    /** Hands [profile]'s subscription URL to the agent. */
    fun shareSubscription(profile: Profile) = subscription(profile.source, profile.name)

    /** Asks the agent to import the subscription at [url] as [name]. */
    fun subscription(url: String, name: String) {
        request("POST", "/v1/subscription", buildJsonObject { put("name", name); put("url", url) }, slowClient)
    }

    /** The agent's event stream, with [topics] beyond the default ones. */
    fun events(topics: List<String>): CompanionEventFollower = CompanionEventFollower(this, topics)

    companion object {
        private val JSON_TYPE = "application/json".toMediaType()
        private val json = Json { ignoreUnknownKeys = true }

        /** The error an agent reply with HTTP [code] and [body] stands for; 401 is "unauthorized". */
        fun errorFrom(code: Int, body: String): CompanionError {
            val o = runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()
            val message = (o?.get("message") as? JsonPrimitive)?.takeIf { it.isString }?.content
                ?: "HTTP $code"
            if (code == 401) return CompanionError("unauthorized", message)
            val error = (o?.get("error") as? JsonPrimitive)?.takeIf { it.isString }?.content ?: "http_$code"
            return CompanionError(error, message)
        }

        /** [f] applied to [el]; a reply it can't read becomes CompanionError "bad_response". */
        fun <T> decode(el: JsonElement, f: (JsonElement) -> T): T = try {
            f(el)
        } catch (e: ControlDecodeException) {
            throw CompanionError("bad_response", e.message ?: "undecodable response")
        }

        /** A status object (reply or event) as [Status]. */
        internal fun statusFrom(el: JsonElement): Status {
            val o = ControlReader(asObject("body", el))
            val summary = o.obj("summary")?.let(::ControlReader)
            return Status(
                o.reqStr("app"),
                o.strings("capabilities"),
                o.reqStr("id"),
                o.reqStr("name"),
                o.reqStr("power"),
                o.reqInt("ver"),
                summary?.let {
                    Summary(it.str("mode"), it.str("profile"), it.str("proxy"), it.str("appVersion"), it.str("coreVersion"))
                },
            )
        }
    }
}
