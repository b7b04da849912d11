/*
 * ClashManager serves the IClashManager interface mostly by forwarding calls to the native Bridge
 * and Clash layers and converting between their JSON strings and the model types. Asynchronous
 * native work is waited on by passing a CompletableDeferred into the native call and suspending on
 * it until the native side completes it. Proxy selections are saved through SelectionDao under the
 * store's active profile, and override and selection changes are broadcast afterwards. Log
 * forwarding keeps at most one Channel, swapped under this object's lock. Request-history tracking
 * is shared process-wide through RequestHistoryRepository with a reference count, so start and
 * stop calls must be paired.
 */
package com.github.kr328.clash.service

import android.content.Intent
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.bridge.Bridge
import com.github.kr328.clash.core.bridge.GroupHealthCheckCallback
import com.github.kr328.clash.core.bridge.ProxyHealthCheckCallback
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.ConnectionsSnapshot
import com.github.kr328.clash.core.model.DesyncCapabilities
import com.github.kr328.clash.core.model.DesyncCatalog
import com.github.kr328.clash.core.model.DesyncPresetCatalog
import com.github.kr328.clash.core.model.DesyncService
import com.github.kr328.clash.core.model.DesyncStatus
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration
import com.github.kr328.clash.service.data.Selection
import com.github.kr328.clash.service.data.SelectionDao
import com.github.kr328.clash.service.model.RequestHistoryRepository
import com.github.kr328.clash.service.model.RequestHistorySnapshot
import com.github.kr328.clash.service.remote.IClashManager
import com.github.kr328.clash.service.remote.ILogObserver
import com.github.kr328.clash.service.remote.IProxyDelayObserver
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.applyTo
import com.github.kr328.clash.service.util.sendBroadcastSelf
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The delegated IO scope runs the log-forwarding coroutine started by setLogObserver, while
 * request tracking runs in the repository's own scope.
 */
class ClashManager(private val context: RemoteService) : IClashManager,
    CoroutineScope by CoroutineScope(Dispatchers.IO) {

    /**
     * The log channel currently subscribed to native logs, or null when no observer is set; it is
     * only read and replaced inside synchronized(this).
     */
    private var logReceiver: Channel<Any>? = null
    private val store = ServiceStore(context)
    /**
     * This lenient instance encodes request-history snapshots, while the other conversions here
     * use the default Json.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override fun queryProviders(): ProviderList {
        // The native result must be a JSON array; each element is decoded as a Provider, and a
        // malformed payload throws from here to the caller.
        return Json.decodeFromString<JsonArray>(Bridge.nativeQueryProviders())
            .map { Json.decodeFromJsonElement(Provider.serializer(), it) }
            .let { ProviderList(it) }
    }

    override fun closeAllConnections() = Bridge.nativeCloseAllConnections()

    override fun closeConnection(id: String) = Bridge.nativeCloseConnection(id)

    override suspend fun healthCheck(group: String) {
        // The native call is expected to complete the deferred when the check ends; await suspends
        // until then and rethrows if it is completed exceptionally.
        CompletableDeferred<Unit>().also {
            Bridge.nativeHealthCheck(it, group)
        }.await()
    }

    override fun healthCheckAll() {
        Bridge.nativeHealthCheckAll()
    }

    override suspend fun healthCheckPerProxy(
        group: String,
        url: String,
        observer: IProxyDelayObserver,
    ) {
        // runCatching turns any throwable from the session, including a CancellationException,
        // into sessionError, so onComplete is still called once either way.
        val sessionError: Throwable? = runCatching {
            // Runs once per proxy result; a throwing observer call is swallowed so that the
            // remaining results keep arriving.
            val callback: (String, Int, String) -> Unit = { finalName, delayMs, errMsg ->
                runCatching { observer.onDelay(delayMs, group, finalName, errMsg) }
            }
            CompletableDeferred<Unit>().also {
                Bridge.nativeHealthCheckWithCallback(GroupHealthCheckCallback(callback, it), group, url)
            }.await()
        }.exceptionOrNull()
        // Null means success; otherwise the message is used, falling back to the class name, so an
        // IllegalStateException with no message reports "IllegalStateException".
        val sessionMsg = sessionError?.let { it.message ?: it::class.simpleName ?: "unknown" }
        runCatching { observer.onComplete(sessionMsg) }
    }

    override suspend fun healthCheckProxy(
        group: String,
        name: String,
        url: String,
        observer: IProxyDelayObserver,
    ) {
        val sessionError: Throwable? = runCatching {
            // Same per-result forwarding as healthCheckPerProxy, except that observer failures are
            // logged. The trailing Unit makes the lambda's return type match the declared type.
            val callback: (String, Int, String) -> Unit = { finalName, delayMs, errMsg ->
                runCatching { observer.onDelay(delayMs, group, finalName, errMsg) }
                    .onFailure { Log.w("ClashManager.healthCheckProxy: observer.onDelay failed", it) }
                Unit
            }
            CompletableDeferred<Unit>().also {
                Bridge.nativeHealthCheckProxyWithCallback(ProxyHealthCheckCallback(callback, it), group, name, url)
            }.await()
        }.exceptionOrNull()
        val sessionMsg = sessionError?.let { it.message ?: it::class.simpleName ?: "unknown" }
        runCatching { observer.onComplete(sessionMsg) }
    }

    override fun queryOverride(slot: Clash.OverrideSlot): ConfigurationOverride {
        return Clash.queryOverride(slot)
    }

    override fun patchOverride(
        slot: Clash.OverrideSlot,
        configuration: ConfigurationOverride,
    ) {
        // Sertleştirme ve Geo ayarları yalnızca ikinci override slot'una uygulanır.
        if (slot.ordinal == 1) {
            // The stored hardening and geo-mirror settings are merged into the object before
            // encoding, so the JSON written below already carries them.
            configuration.applyTo(store.proxyHardeningMode, store.seedDefaultGeoMirrors, store.realityMlkemPolicy)
        }
        Bridge.nativeWriteOverride(
            slot.ordinal,
            Clash.ConfigurationOverrideJson.encodeToString(ConfigurationOverride.serializer(), configuration)
        )
        // Sent only after the native write returns, so receivers that query the override see the
        // new content.
        context.sendBroadcastSelf(Intent(Intents.ACTION_OVERRIDE_CHANGED))
    }

    override fun clearOverride(slot: Clash.OverrideSlot) {
        Bridge.nativeClearOverride(slot.ordinal)
    }

    override fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String> {
        return Clash.queryGroupNames(excludeNotSelectable)
    }

    override fun queryAllProxyGroupNamesIncludingHidden(): List<String> {
        return Json.decodeFromString<JsonArray>(Bridge.nativeQueryAllGroupNamesIncludingHidden())
            .map { require(it.jsonPrimitive.isString); it.jsonPrimitive.content }
    }

    override fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup {
        return Clash.queryGroup(name, sort)
    }

    override fun patchSelector(group: String, name: String): Boolean {
        // The native call reports whether the selector accepted the proxy. On rejection, any saved
        // choice for this group in the active profile is deleted and no broadcast is sent.
        val selected = Bridge.nativePatchSelector(group, name)
        val activeProfileId = store.activeProfile
        if (!selected) {
            if (activeProfileId != null) {
                SelectionDao().removeSelected(activeProfileId, group)
            }
            return false
        }

        if (activeProfileId != null) {
            SelectionDao().setSelected(Selection(activeProfileId, group, name))
        }

        // Global modda seçim, grup GLOBAL'in bir üyesiyse GLOBAL'e de yansıtılır.
        if (group.isNotBlank() && group != "GLOBAL") {
            // A failing state query counts as "not global", so the mirroring step is skipped
            // rather than failing the call.
            val modeIsGlobal = runCatching { Clash.queryTunnelState() }
                .getOrNull()?.mode == TunnelState.Mode.Global
            if (modeIsGlobal) {
                val global = runCatching { Clash.queryGroup("GLOBAL", ProxySort.Default) }
                    .getOrNull()
                // Example: selecting "HK1" in group "Auto" while in global mode, where GLOBAL
                // lists "Auto" but currently points to "DIRECT", also switches GLOBAL to "Auto"
                // and saves that choice. If GLOBAL already points to "Auto", nothing more is done.
                val globalHasChild = global?.proxies?.any { it.name == group } == true
                if (global != null && globalHasChild && global.now != group) {
                    val mirrored = Bridge.nativePatchSelector("GLOBAL", group)
                    if (mirrored && activeProfileId != null) {
                        SelectionDao().setSelected(Selection(activeProfileId, "GLOBAL", group))
                    }
                }
            }
        }

        // Reached only when the requested selection succeeded, whether or not the GLOBAL mirroring
        // happened.
        context.sendBroadcastSelf(Intent(Intents.ACTION_PROXY_SELECTION_CHANGED))
        return true
    }

    override fun queryTunnelState(): TunnelState {
        return Clash.queryTunnelState()
    }

    override fun queryConfiguration(): UiConfiguration {
        return Json.decodeFromString(
            UiConfiguration.serializer(),
            Bridge.nativeQueryConfiguration()
        )
    }

    override fun queryTrafficNow(): Long {
        return Bridge.nativeQueryTrafficNow()
    }

    override fun queryTrafficTotal(): Long {
        return Bridge.nativeQueryTrafficTotal()
    }

    override fun queryConnectionsSnapshot(): String {
        return Bridge.nativeQueryConnectionsSnapshot()
    }

    override fun queryProxyGroupSelections(): String {
        // The native data is a JSON object mapping group name to selected proxy. Each value must
        // be a primitive, and the result is re-encoded as a flat string map.
        val groupSelections = Json.decodeFromString<JsonObject>(Bridge.nativeQueryGroupSelections())

        return groupSelections.mapValues { it.value.jsonPrimitive.content }.let {
            Json.encodeToString<Map<String, String>>(it)
        }
    }

    override fun setLogObserver(observer: ILogObserver?) {
        // Holding the lock keeps concurrent calls from both creating channels, which would leave
        // one subscription untracked.
        synchronized(this) {
            logReceiver?.let {
                it.cancel()

                // The previous channel is always cancelled before anything else happens; passing a
                // null observer only stops forwarding.
                Bridge.nativeForceGc()
            }

            if (observer != null) {
                // A buffer of 32 entries is handed to the native log subscription, and the same
                // channel is consumed by a coroutine in this class's IO scope.
                logReceiver = Channel<Any>(32).also {
                    Bridge.nativeSubscribeLogcat(LogcatChannel(it))
                }.also {
                    launch {
                        observeLogs(observer, it)
                    }
                }
            }
        }
    }

    override fun queryRequestHistory(): String {
        // Reading the history also counts as consumer activity on the shared repository timestamp.
        RequestHistoryRepository.lastConsumerActivityAt = System.currentTimeMillis()

        val historyStore = RequestHistoryRepository.store
        // The values are copied under the store's lock, so serialization happens after the lock is
        // released.
        val snapshot = synchronized(historyStore) {
            RequestHistorySnapshot(historyStore.lastAccepted.values.toList())
        }
        return json.encodeToString(RequestHistorySnapshot.serializer(), snapshot)
    }

    override fun clearRequestHistory() {
        val historyStore = RequestHistoryRepository.store
        synchronized(historyStore) {
            // Both maps are cleared under one lock, so readers never see one emptied while the
            // other is not.
            historyStore.lastAccepted.clear()
            historyStore.openActions.clear()
        }
    }

    override fun startRequestHistoryTracking() {
        synchronized(RequestHistoryRepository.trackerLock) {
            // Example: two starts give a count of 2 with a single job, because the second start
            // finds it active. One stop leaves 1 and the job keeps running, and the second stop
            // reaches 0 and cancels it.
            RequestHistoryRepository.trackerRefCount += 1
            RequestHistoryRepository.lastConsumerActivityAt = System.currentTimeMillis()
            if (RequestHistoryRepository.trackerJob?.isActive != true) {
                RequestHistoryRepository.trackerJob = RequestHistoryRepository.trackerScope.launch {
                    trackRequests()
                }
            }
        }
    }

    override fun stopRequestHistoryTracking() {
        synchronized(RequestHistoryRepository.trackerLock) {
            // The floor of zero keeps unmatched stop calls from driving the count negative and
            // delaying a later cancellation.
            RequestHistoryRepository.trackerRefCount =
                (RequestHistoryRepository.trackerRefCount - 1).coerceAtLeast(0)
            if (RequestHistoryRepository.trackerRefCount == 0) {
                RequestHistoryRepository.trackerJob?.cancel()
                RequestHistoryRepository.trackerJob = null
            }
        }
    }

    override suspend fun updateGeoDatabases(): String? = withContext(Dispatchers.IO) {
        // A null or blank native result is returned as null.
        Bridge.nativeUpdateGeoDatabases()?.takeIf { it.isNotBlank() }
    }

    override suspend fun updateProvider(type: Provider.Type, name: String) {
        CompletableDeferred<Unit>().also {
            Bridge.nativeUpdateProvider(it, type.toString(), name)
        }.await()
    }

    override fun queryDesyncCatalog(): String {
        // checkNotNull throws IllegalStateException if any of the three native queries returns
        // null. All three are decoded with DesyncJson and then combined and re-encoded with the
        // default Json.
        val services = Clash.DesyncJson.decodeFromString(
            ListSerializer(DesyncService.serializer()),
            checkNotNull(Bridge.nativeDesyncServices())
        )
        val presets = Clash.DesyncJson.decodeFromString(
            DesyncPresetCatalog.serializer(),
            checkNotNull(Bridge.nativeDesyncPresets())
        )
        val capabilities = Clash.DesyncJson.decodeFromString(
            DesyncCapabilities.serializer(),
            checkNotNull(Bridge.nativeDesyncCapabilities())
        )
        return DesyncCatalog(services, presets, capabilities)
            .let { Json.encodeToString(DesyncCatalog.serializer(), it) }
    }

    override fun queryDesyncStatus(): String {
        // A null native status yields a default DesyncStatus, so callers always receive valid
        // JSON.
        val status = Bridge.nativeQueryDesyncStatus()
            ?.let { Clash.DesyncJson.decodeFromString(DesyncStatus.serializer(), it) }
            ?: DesyncStatus()
        return Json.encodeToString(DesyncStatus.serializer(), status)
    }

    /**
     * Forwards each log entry of [channel] to [observer] until the channel is cancelled (a new
     * observer or none was set) or the observer fails (its process is gone); then the channel is
     * cancelled, which ends the engine's subscription, and forgotten if it is still the current one.
     */
    private suspend fun observeLogs(observer: ILogObserver, channel: Channel<Any>) {
        try {
            for (log in channel) {
                observer.newItem(log as LogMessage)
            }
        } catch (e: Exception) {
            Log.d("ClashManager: log forwarding ended: $e")
        } finally {
            channel.cancel()
            synchronized(this) {
                if (logReceiver === channel) logReceiver = null
            }
        }
    }

    /**
     * Polls the engine's connections once a second into the request history until the tracking
     * job is cancelled: a connection not open at the last poll becomes a new "active" entry, and
     * the entry of one that is no longer open is marked "closed".
     */
    private suspend fun trackRequests() {
        while (true) {
            val snapshot = runCatching {
                json.decodeFromString(ConnectionsSnapshot.serializer(), queryConnectionsSnapshot())
            }.onFailure { Log.w("ClashManager.trackRequests: query failed", it) }.getOrNull()

            if (snapshot != null) {
                val now = System.currentTimeMillis()
                val historyStore = RequestHistoryRepository.store
                synchronized(historyStore) {
                    val open = snapshot.connections.map { it.id }.toSet()
                    snapshot.connections.filter { it.id !in historyStore.openActions }.forEach {
                        historyStore.lastAccepted[it.id] = RequestHistoryRepository.toRequestHistoryEntry(it, now)
                    }
                    (historyStore.openActions - open).forEach { id ->
                        historyStore.lastAccepted[id]?.let { historyStore.lastAccepted[id] = it.copy(status = "closed") }
                    }
                    historyStore.openActions.clear()
                    historyStore.openActions.addAll(open)
                }
            }

            delay(1000)
        }
    }
}
