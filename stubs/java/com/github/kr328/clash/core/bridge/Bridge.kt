/*
 * Stand-in for the native proxy engine library that the app reaches through JNI (a whole engine,
 * not rebuilt here). It loads the profile YAML it is given with SnakeYAML, keeps the proxies,
 * groups, selections, measured delays, mode and override slots from it and answers the queries
 * from that state. A profile fetch downloads the URL for real and validates it; a delay test is a
 * timed TCP connect to the node's server and port. It carries no traffic: traffic counters stay
 * 0, there are no connections, and desync, config scripts and geo databases are not available.
 * Results cross as JSON strings, as they do from the native library.
 */
package com.github.kr328.clash.core.bridge

import com.github.kr328.clash.core.model.ConfigScriptError
import com.github.kr328.clash.core.model.ConfigScriptResult
import com.github.kr328.clash.core.model.ConnectionsSnapshot
import com.github.kr328.clash.core.model.DesyncCapabilities
import com.github.kr328.clash.core.model.DesyncGeneratedConfig
import com.github.kr328.clash.core.model.DesyncPresetCatalog
import com.github.kr328.clash.core.model.FetchStatus
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.ProfileSnapshot
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CompletableDeferred
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.yaml.snakeyaml.LoaderOptions
import org.yaml.snakeyaml.Yaml
import org.yaml.snakeyaml.constructor.SafeConstructor
import org.yaml.snakeyaml.error.YAMLException

object Bridge {
    /**
     * How long a delay test waits for the TCP connect.
     */
    private const val TEST_TIMEOUT_MS = 5000

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val workers = Executors.newCachedThreadPool { Thread(it, "engine-stand-in").apply { isDaemon = true } }

    /**
     * A proxy group of the loaded profile, its members in profile order.
     */
    private class Group(val name: String, val type: Proxy.Type, val members: List<String>, val hidden: Boolean)

    /**
     * The loaded profile: its directory, top-level mapping, proxies and groups by name.
     */
    private class Loaded(
        val dir: File,
        val root: Map<String, Any?>,
        val proxies: Map<String, Map<*, *>>,
        val groups: Map<String, Group>,
    )

    @Volatile
    private var loaded: Loaded? = null
    private val selections = ConcurrentHashMap<String, String>()
    private val delays = ConcurrentHashMap<String, Int>()
    private val overrides = ConcurrentHashMap<Int, JsonObject>()

    @Volatile
    private var logcat: LogcatInterface? = null

    @Volatile
    private var ageSecretKey: String? = null

    /**
     * Loads `config.yaml` from the directory [path]; [completable] fails with the reason when it
     * is not a valid profile. Selections and delays start afresh.
     */
    fun nativeLoad(completable: CompletableDeferred<Unit>, path: String) {
        workers.execute {
            try {
                val dir = File(path)
                val profile = build(dir, parseProfile(File(dir, "config.yaml").readText()))
                loaded = profile
                selections.clear()
                delays.clear()
                log(LogMessage.Level.Info, "profile loaded: ${profile.proxies.size} proxies, ${profile.groups.size} groups")
                completable.complete(Unit)
            } catch (e: Exception) {
                log(LogMessage.Level.Error, "load failed: ${e.message}")
                completable.completeExceptionally(e)
            }
        }
    }

    /**
     * Unloads the profile and clears the session override slot (2).
     */
    fun nativeReset() {
        loaded = null
        selections.clear()
        delays.clear()
        overrides.remove(2)
    }

    /**
     * Downloads [url] into `config.yaml` under [path] when [force] is set or none is there, then
     * validates it. [headersJson] is a JSON object of request headers. The stand-in carries no
     * traffic, so [viaProxy] fetches go out directly too.
     */
    fun nativeFetchAndValid(
        callback: FetchCallback,
        path: String,
        url: String,
        force: Boolean,
        viaProxy: Boolean,
        headersJson: String,
    ) {
        workers.execute {
            try {
                val dir = File(path).apply { mkdirs() }
                val config = File(dir, "config.yaml")
                if (force || !config.isFile) {
                    callback.report(status(FetchStatus(FetchStatus.Action.FetchConfiguration, listOf(url), 0, 1)))
                    download(url, headersJson, config)
                }
                callback.report(status(FetchStatus(FetchStatus.Action.Verifying, emptyList(), 0, 1)))
                build(dir, parseProfile(config.readText()))
                callback.complete(null)
            } catch (e: Exception) {
                log(LogMessage.Level.Warning, "fetch failed: ${e.message}")
                callback.complete(e.message ?: e.javaClass.simpleName)
            }
        }
    }

    /**
     * Parses profile text into an envelope: `{"snapshot": ...}` or `{"error": ...}`.
     */
    fun nativeParseProfileSnapshotFromBytes(yaml: String): String {
        val envelope = try {
            val root = parseProfile(yaml)
            val snapshot = ProfileSnapshot(
                proxies = (root["proxies"] as? List<*>).orEmpty().map { toJson(it).jsonObject },
                proxyGroups = (root["proxy-groups"] as? List<*>).orEmpty().map { toJson(it).jsonObject },
                proxyProviders = toJson(root["proxy-providers"] ?: emptyMap<String, Any>()).jsonObject,
                rules = (root["rules"] as? List<*>).orEmpty().map { it.toString() },
                ruleProviders = toJson(root["rule-providers"] ?: emptyMap<String, Any>()).jsonObject,
                dns = root["dns"]?.let { toJson(it).jsonObject },
                hosts = root["hosts"]?.let { toJson(it).jsonObject },
                tunnels = (root["tunnels"] as? List<*>).orEmpty().map { toJson(it) },
            )
            buildJsonObject { put("snapshot", json.encodeToJsonElement(ProfileSnapshot.serializer(), snapshot)) }
        } catch (e: Exception) {
            buildJsonObject { put("error", JsonPrimitive(e.message ?: e.javaClass.simpleName)) }
        }
        return envelope.toString()
    }

    /**
     * Names of the visible groups in profile order (GLOBAL first in global mode); with
     * [excludeNotSelectable] only selector groups.
     */
    fun nativeQueryGroupNames(excludeNotSelectable: Boolean): String {
        val groups = loaded?.groups?.values.orEmpty()
        val names = groups.filter { !it.hidden && it.name != "GLOBAL" }
            .filter { !excludeNotSelectable || it.type == Proxy.Type.Selector }
            .map { it.name }
        val all = if (mode() == TunnelState.Mode.Global) listOf("GLOBAL") + names else names
        return json.encodeToString(ListSerializer(String.serializer()), all)
    }

    /**
     * Names of every group, hidden ones and GLOBAL included.
     */
    fun nativeQueryAllGroupNamesIncludingHidden(): String {
        return json.encodeToString(ListSerializer(String.serializer()), loaded?.groups?.keys.orEmpty().toList())
    }

    /**
     * The group [name] as JSON with members ordered by [sort] (a ProxySort name), or null.
     */
    fun nativeQueryGroup(name: String, sort: String): String? {
        val profile = loaded ?: return null
        val group = profile.groups[name] ?: return null
        val members = group.members.map { proxy(profile, it) }
        val sorted = when (sort) {
            "Title" -> members.sortedBy { it.title.lowercase() }
            "Delay" -> members.sortedBy { if (it.delay < 0) Int.MAX_VALUE else it.delay }
            else -> members
        }
        return json.encodeToString(ProxyGroup.serializer(), ProxyGroup(group.type, sorted, now(profile, group)))
    }

    /**
     * The mode in effect: the last override slot that sets one, else the profile's.
     */
    fun nativeQueryTunnelState(): String {
        return json.encodeToString(TunnelState.serializer(), TunnelState(mode()))
    }

    /**
     * The mode and log level in effect.
     */
    fun nativeQueryConfiguration(): String {
        val level = (2 downTo 0).firstNotNullOfOrNull { overrides[it]?.get("log-level")?.jsonPrimitive?.contentOrNull }
            ?: loaded?.root?.get("log-level")?.toString()
            ?: "info"
        return json.encodeToString(UiConfiguration.serializer(), UiConfiguration(mode(), level.lowercase()))
    }

    /**
     * Selects [name] in the selector [group]; false for other groups or a non-member.
     */
    fun nativePatchSelector(group: String, name: String): Boolean {
        val target = loaded?.groups?.get(group) ?: return false
        if (target.type != Proxy.Type.Selector || name !in target.members) return false
        selections[group] = name
        log(LogMessage.Level.Info, "$group selected $name")
        return true
    }

    /**
     * The current member of every selector group, as a JSON object.
     */
    fun nativeQueryGroupSelections(): String {
        val profile = loaded
        val chosen = profile?.groups?.values.orEmpty()
            .filter { it.type == Proxy.Type.Selector }
            .associate { it.name to now(profile!!, it) }
        return json.encodeToString(MapSerializer(String.serializer(), String.serializer()), chosen)
    }

    /**
     * Stores [content] (override JSON) in [slot].
     */
    fun nativeWriteOverride(slot: Int, content: String) {
        overrides[slot] = json.parseToJsonElement(content).jsonObject
    }

    /**
     * The override JSON in [slot], `{}` when clear.
     */
    fun nativeReadOverride(slot: Int): String = overrides[slot]?.toString() ?: "{}"

    /**
     * Clears [slot].
     */
    fun nativeClearOverride(slot: Int) {
        overrides.remove(slot)
    }

    /**
     * Tests every member of [group], then completes [completable].
     */
    fun nativeHealthCheck(completable: CompletableDeferred<Unit>, group: String) {
        workers.execute {
            val error = checkGroup(group) { _, _, _ -> }
            if (error == null) completable.complete(Unit) else completable.completeExceptionally(IllegalStateException(error))
        }
    }

    /**
     * Tests the members of every group.
     */
    fun nativeHealthCheckAll() {
        workers.execute {
            loaded?.groups?.keys?.forEach { checkGroup(it) { _, _, _ -> } }
        }
    }

    /**
     * Tests every member of [group], reporting each to [callback]. The stand-in measures a TCP
     * connect to the node, not a request to [url].
     */
    fun nativeHealthCheckWithCallback(callback: GroupHealthCheckCallback, group: String, url: String) {
        workers.execute {
            callback.complete(checkGroup(group, callback::report))
        }
    }

    /**
     * Tests the proxy [name] of [group] and reports it to [callback]; [url] as above.
     */
    fun nativeHealthCheckProxyWithCallback(callback: ProxyHealthCheckCallback, group: String, name: String, url: String) {
        workers.execute {
            val profile = loaded
            if (profile == null) {
                callback.complete("no profile loaded")
            } else {
                val (delay, error) = testDelay(profile, name, HashSet())
                delays[name] = delay
                callback.report(name, delay, error)
                callback.complete(null)
            }
        }
    }

    /**
     * The profile's proxy and rule providers as a JSON array of Provider.
     */
    fun nativeQueryProviders(): String {
        val profile = loaded
        val providers = if (profile == null) emptyList() else {
            providerDecls(profile, Provider.Type.Proxy) + providerDecls(profile, Provider.Type.Rule)
        }
        return json.encodeToString(ListSerializer(Provider.serializer()), providers)
    }

    /**
     * Downloads the HTTP provider [name] of [type] (a Provider.Type name) to its path again.
     */
    fun nativeUpdateProvider(completable: CompletableDeferred<Unit>, type: String, name: String) {
        workers.execute {
            try {
                val profile = loaded ?: throw IllegalStateException("no profile loaded")
                val key = if (type == Provider.Type.Proxy.name) "proxy-providers" else "rule-providers"
                val decl = (profile.root[key] as? Map<*, *>)?.get(name) as? Map<*, *>
                    ?: throw IllegalArgumentException("provider $name not found")
                val url = decl["url"]?.toString()
                if (decl["type"]?.toString() == "http" && url != null) {
                    download(url, "{}", providerFile(profile, name, decl))
                }
                completable.complete(Unit)
            } catch (e: Exception) {
                completable.completeExceptionally(e)
            }
        }
    }

    /**
     * Traffic of the last second; the stand-in carries none.
     */
    fun nativeQueryTrafficNow(): Long = 0L

    /**
     * Traffic since start; the stand-in carries none.
     */
    fun nativeQueryTrafficTotal(): Long = 0L

    /**
     * The open connections (the stand-in has none) and the memory its process uses.
     */
    fun nativeQueryConnectionsSnapshot(): String = json.encodeToString(
        ConnectionsSnapshot.serializer(),
        ConnectionsSnapshot(memory = Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() }),
    )

    /**
     * Closes all connections and returns how many; there are none.
     */
    fun nativeCloseAllConnections(): Int = 0

    /**
     * Closes connection [id]; there are none, so false.
     */
    fun nativeCloseConnection(id: String): Boolean = false

    /**
     * Sends each later log entry to [callback] as JSON.
     */
    fun nativeSubscribeLogcat(callback: LogcatInterface) {
        logcat = callback
    }

    /**
     * Asks the runtime to collect garbage (dropped log subscribers and the like).
     */
    fun nativeForceGc() {
        System.gc()
    }

    /**
     * Updates the geo databases and returns an error text, or null when done; the stand-in has
     * none, so there is nothing to do.
     */
    fun nativeUpdateGeoDatabases(): String? = null

    /**
     * Keeps the key for age-encrypted provider secrets (null clears it); the stand-in decrypts
     * nothing with it.
     */
    fun nativeSetAgeSecretKey(key: String?) {
        ageSecretKey = key
    }

    /**
     * Desync services the engine knows, as JSON; none here.
     */
    fun nativeDesyncServices(): String? = "[]"

    /**
     * Desync preset catalog, as JSON; empty here.
     */
    fun nativeDesyncPresets(): String? =
        json.encodeToString(DesyncPresetCatalog.serializer(), DesyncPresetCatalog("0", "", emptyList(), emptyList(), emptyList()))

    /**
     * What desync methods this system offers, as JSON; none here.
     */
    fun nativeDesyncCapabilities(): String? = json.encodeToString(
        DesyncCapabilities.serializer(),
        DesyncCapabilities(
            os = System.getProperty("os.name") ?: "",
            fakeTcp = false,
            fakeUdp = false,
            ttlControl = false,
            disorder = DesyncCapabilities.Disorder(false, "", false, false),
            oob = false,
            ack = DesyncCapabilities.Ack("", false, false, false),
            autoTtl = DesyncCapabilities.AutoTtl("", false, false),
            note = "desync needs the native engine",
        ),
    )

    /**
     * Live desync status, as JSON; null as nothing runs.
     */
    fun nativeQueryDesyncStatus(): String? = null

    /**
     * Adds desync settings to a profile; not available here, so always an error.
     */
    fun nativeComposeDesyncOverlay(yaml: String, requestJson: String): String =
        json.encodeToString(DesyncGeneratedConfig.serializer(), DesyncGeneratedConfig(error = "desync needs the native engine"))

    /**
     * Runs a config script; not available here, so always a failure.
     */
    fun nativeApplyConfigScript(config: String, source: String, name: String): String = json.encodeToString(
        ConfigScriptResult.serializer(),
        ConfigScriptResult.Failure(ConfigScriptError.Runtime, "config scripts need the native engine"),
    )

    /**
     * Parses profile text into its top-level mapping, or throws saying why it is not a profile.
     */
    private fun parseProfile(text: String): Map<String, Any?> {
        val document = try {
            Yaml(SafeConstructor(LoaderOptions())).load<Any?>(text)
        } catch (e: YAMLException) {
            throw IllegalArgumentException("not a profile: ${e.message?.lineSequence()?.first()}")
        }
        if (document !is Map<*, *>) {
            throw IllegalArgumentException("not a profile: expected a YAML mapping of proxies, proxy-groups and rules")
        }
        return document.entries.associate { it.key.toString() to it.value }
    }

    /**
     * Reads the proxies and groups of a profile mapping and checks that every group member
     * exists; adds GLOBAL (a selector over everything) unless the profile has one.
     */
    private fun build(dir: File, root: Map<String, Any?>): Loaded {
        val proxies = LinkedHashMap<String, Map<*, *>>()
        sectionList(root, "proxies").forEachIndexed { index, item ->
            val entry = item as? Map<*, *> ?: throw IllegalArgumentException("proxy ${index + 1}: not a mapping")
            val name = entry["name"]?.toString() ?: throw IllegalArgumentException("proxy ${index + 1}: no name")
            if (entry["type"] == null) throw IllegalArgumentException("proxy $name: no type")
            proxies[name] = entry
        }
        val groups = LinkedHashMap<String, Group>()
        sectionList(root, "proxy-groups").forEachIndexed { index, item ->
            val entry = item as? Map<*, *> ?: throw IllegalArgumentException("proxy group ${index + 1}: not a mapping")
            val name = entry["name"]?.toString() ?: throw IllegalArgumentException("proxy group ${index + 1}: no name")
            val type = when (entry["type"]?.toString()) {
                "select" -> Proxy.Type.Selector
                "url-test" -> Proxy.Type.URLTest
                "fallback" -> Proxy.Type.Fallback
                "load-balance" -> Proxy.Type.LoadBalance
                "relay" -> Proxy.Type.Relay
                else -> throw IllegalArgumentException("proxy group $name: unknown type ${entry["type"]}")
            }
            val members = (entry["proxies"] as? List<*>).orEmpty().map { it.toString() }
            groups[name] = Group(name, type, members, entry["hidden"] == true)
        }
        if ("GLOBAL" !in groups) {
            groups["GLOBAL"] = Group("GLOBAL", Proxy.Type.Selector, listOf("DIRECT", "REJECT") + groups.keys + proxies.keys, false)
        }
        groups.values.forEach { group ->
            group.members.firstOrNull { it !in proxies && it !in groups && it != "DIRECT" && it != "REJECT" }
                ?.let { throw IllegalArgumentException("proxy group ${group.name}: proxy $it not found") }
        }
        return Loaded(dir, root, proxies, groups)
    }

    /**
     * The list under [key] of a profile mapping (empty when absent).
     */
    private fun sectionList(root: Map<String, Any?>, key: String): List<*> {
        return when (val value = root[key]) {
            null -> emptyList<Any>()
            is List<*> -> value
            else -> throw IllegalArgumentException("$key: expected a list")
        }
    }

    /**
     * The mode from the last override slot that sets one, else from the profile, else rule.
     */
    private fun mode(): TunnelState.Mode {
        val text = (2 downTo 0).firstNotNullOfOrNull { overrides[it]?.get("mode")?.jsonPrimitive?.contentOrNull }
            ?: loaded?.root?.get("mode")?.toString()
            ?: "rule"
        return TunnelState.Mode.entries.firstOrNull { it.name.equals(text, ignoreCase = true) } ?: TunnelState.Mode.Rule
    }

    /**
     * The member a group uses now: the selection (selector), the fastest tested member
     * (url-test), the first member that passed its test (fallback), else the first member.
     */
    private fun now(profile: Loaded, group: Group): String {
        val first = group.members.firstOrNull().orEmpty()
        val tested = group.members.filter { (delays[it] ?: -1) >= 0 }
        return when (group.type) {
            Proxy.Type.Selector -> selections[group.name]?.takeIf { it in group.members } ?: first
            Proxy.Type.URLTest -> tested.minByOrNull { delays[it]!! } ?: first
            Proxy.Type.Fallback -> tested.firstOrNull() ?: first
            else -> first
        }
    }

    /**
     * A group member as the app sees it.
     */
    private fun proxy(profile: Loaded, name: String): Proxy {
        val type = when {
            name == "DIRECT" -> Proxy.Type.Direct
            name == "REJECT" -> Proxy.Type.Reject
            name in profile.groups -> profile.groups.getValue(name).type
            else -> proxyType(profile.proxies[name]?.get("type")?.toString())
        }
        return Proxy(name, name, type, delays[name] ?: -1)
    }

    /**
     * Maps a profile's proxy `type` to Proxy.Type.
     */
    private fun proxyType(type: String?): Proxy.Type = when (type) {
        "ss" -> Proxy.Type.Shadowsocks
        "ssr" -> Proxy.Type.ShadowsocksR
        "snell" -> Proxy.Type.Snell
        "socks5" -> Proxy.Type.Socks5
        "http" -> Proxy.Type.Http
        "vmess" -> Proxy.Type.Vmess
        "vless" -> Proxy.Type.Vless
        "trojan" -> Proxy.Type.Trojan
        "hysteria" -> Proxy.Type.Hysteria
        "hysteria2" -> Proxy.Type.Hysteria2
        "tuic" -> Proxy.Type.Tuic
        "wireguard" -> Proxy.Type.WireGuard
        "ssh" -> Proxy.Type.Ssh
        else -> Proxy.Type.Unknown
    }

    /**
     * Tests every member of [group] at once and keeps the delays; returns an error text when the
     * group cannot be tested.
     */
    private fun checkGroup(group: String, report: (String, Int, String) -> Unit): String? {
        val profile = loaded ?: return "no profile loaded"
        val target = profile.groups[group] ?: return "proxy group $group not found"
        target.members.map { member ->
            workers.submit {
                val (delay, error) = testDelay(profile, member, HashSet())
                delays[member] = delay
                runCatching { report(member, delay, error) }
            }
        }.forEach { it.get() }
        return null
    }

    /**
     * Delay of [name] in ms (a nested group is measured through its current member) and an
     * error text; -1 when the connect fails or times out.
     */
    private fun testDelay(profile: Loaded, name: String, seen: MutableSet<String>): Pair<Int, String> {
        if (!seen.add(name)) return -1 to "proxy loop at $name"
        profile.groups[name]?.let { return testDelay(profile, now(profile, it), seen) }
        val entry = profile.proxies[name] ?: return -1 to "$name has no server to test"
        val server = entry["server"]?.toString()
        val port = entry["port"]?.toString()?.toIntOrNull()
        if (server == null || port == null) return -1 to "$name has no server and port"
        val started = System.nanoTime()
        return try {
            Socket().use { it.connect(InetSocketAddress(server, port), TEST_TIMEOUT_MS) }
            ((System.nanoTime() - started) / 1_000_000).toInt().coerceAtLeast(1) to ""
        } catch (e: IOException) {
            -1 to (e.message ?: e.javaClass.simpleName)
        }
    }

    /**
     * The providers of one kind declared by the profile.
     */
    private fun providerDecls(profile: Loaded, type: Provider.Type): List<Provider> {
        val key = if (type == Provider.Type.Proxy) "proxy-providers" else "rule-providers"
        return (profile.root[key] as? Map<*, *>).orEmpty().mapNotNull { (name, value) ->
            val decl = value as? Map<*, *> ?: return@mapNotNull null
            val vehicle = when (decl["type"]?.toString()) {
                "http" -> Provider.VehicleType.HTTP
                "file" -> Provider.VehicleType.File
                "inline" -> Provider.VehicleType.Inline
                else -> Provider.VehicleType.Compatible
            }
            val file = providerFile(profile, name.toString(), decl)
            val count = if (vehicle == Provider.VehicleType.Inline) {
                (decl["payload"] as? List<*>)?.size ?: 0
            } else {
                runCatching {
                    val content = Yaml(SafeConstructor(LoaderOptions())).load<Any?>(file.readText()) as Map<*, *>
                    ((content["proxies"] ?: content["payload"]) as List<*>).size
                }.getOrDefault(0)
            }
            Provider(name.toString(), type, vehicle, count, if (file.isFile) file.lastModified() else 0L)
        }
    }

    /**
     * Where a provider's content is kept: its `path` under the profile directory.
     */
    private fun providerFile(profile: Loaded, name: String, decl: Map<*, *>): File {
        return File(profile.dir, decl["path"]?.toString() ?: "providers/$name.yaml")
    }

    /**
     * GETs [url] with the headers of [headersJson] (a JSON object) into [target].
     */
    private fun download(url: String, headersJson: String, target: File) {
        val parsed = URL(url)
        if (parsed.protocol != "http" && parsed.protocol != "https") {
            throw IllegalArgumentException("unsupported profile URL: $url")
        }
        val connection = parsed.openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 15_000
            connection.readTimeout = 30_000
            runCatching { json.parseToJsonElement(headersJson).jsonObject }.getOrNull()?.forEach { (key, value) ->
                connection.setRequestProperty(key, (value as? JsonPrimitive)?.content ?: value.toString())
            }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("HTTP $code from $url")
            val body = connection.inputStream.use { it.readBytes() }
            target.parentFile?.mkdirs()
            target.writeBytes(body)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * A FetchStatus as the JSON the callback receives.
     */
    private fun status(status: FetchStatus): String = json.encodeToString(FetchStatus.serializer(), status)

    /**
     * Sends a log entry to the subscriber; a subscriber that fails is dropped.
     */
    private fun log(level: LogMessage.Level, message: String) {
        val subscriber = logcat ?: return
        try {
            subscriber.received(json.encodeToString(LogMessage.serializer(), LogMessage(level, message, Date())))
        } catch (e: Exception) {
            logcat = null
        }
    }

    /**
     * A YAML value as JSON.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is List<*> -> JsonArray(value.map { toJson(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
