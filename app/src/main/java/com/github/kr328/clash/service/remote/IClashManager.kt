/*
 * The engine side of the service process as the app sees it: tunnel state, traffic, proxy groups
 * and selections, providers, connections, health checks, overrides, logs, request history and the
 * desync engine. ClashManager implements it in the service; IClashManagerDelegate serves it over
 * Binder and IClashManagerProxy calls it from the app process.
 */
package com.github.kr328.clash.service.remote

import com.github.kr328.clash.core.Clash.OverrideSlot
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.core.model.ProviderList
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.core.model.UiConfiguration

interface IClashManager {
    fun queryTunnelState(): TunnelState
    fun queryTrafficTotal(): Long
    fun queryTrafficNow(): Long
    fun queryProxyGroupNames(excludeNotSelectable: Boolean): List<String>
    fun queryAllProxyGroupNamesIncludingHidden(): List<String>
    fun queryProxyGroup(name: String, sort: ProxySort): ProxyGroup
    fun queryConfiguration(): UiConfiguration
    fun queryProviders(): ProviderList
    /** The engine's connections snapshot as JSON. */
    fun queryConnectionsSnapshot(): String
    fun closeConnection(id: String): Boolean
    /** Returns how many connections were closed. */
    fun closeAllConnections(): Int
    /** The tracked request history as a JSON snapshot. */
    fun queryRequestHistory(): String
    fun clearRequestHistory()
    fun startRequestHistoryTracking()
    fun stopRequestHistoryTracking()
    /** Selects [name] in [group]; false when the engine refuses. */
    fun patchSelector(group: String, name: String): Boolean
    suspend fun healthCheck(group: String)
    fun healthCheckAll()
    /** Tests each proxy of [group] against [url], reporting every delay to [observer]. */
    suspend fun healthCheckPerProxy(group: String, url: String, observer: IProxyDelayObserver)
    suspend fun healthCheckProxy(group: String, name: String, url: String, observer: IProxyDelayObserver)
    /** The current selection of every group as JSON. */
    fun queryProxyGroupSelections(): String
    fun queryDesyncStatus(): String
    fun queryDesyncCatalog(): String
    suspend fun updateProvider(type: Provider.Type, name: String)
    /** Returns an error message, or null when the geo databases were updated. */
    suspend fun updateGeoDatabases(): String?
    /** Streams engine log lines to [observer]; null stops the stream. */
    fun setLogObserver(observer: ILogObserver?)
    fun patchOverride(slot: OverrideSlot, configuration: ConfigurationOverride)
    fun clearOverride(slot: OverrideSlot)
    fun queryOverride(slot: OverrideSlot): ConfigurationOverride
}
