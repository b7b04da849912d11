/*
 * The network settings screen: shows NetworkSettingsDesign (its VPN options locked while the proxy
 * runs) and, on leaving, carries the engine-side choices that changed into the engine's persisted
 * override: IPv6, the local proxy (the mixed port with its credentials) and, through the
 * service's own merge, hardening, geo mirrors and REALITY ML-KEM.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.NetworkSettingsDesign
import com.github.kr328.clash.design.showOptionsUnavailableToast
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive

class NetworkSettingsActivity : BaseActivity<NetworkSettingsDesign>() {
    override suspend fun main() {
        val store = ServiceStore(this)
        val running = Remote.broadcasts.clashRunning
        val design = NetworkSettingsDesign(this, uiStore, store, running)
        setContentDesign(design)

        val before = engineSettings(store)
        defer {
            if (engineSettings(store) != before) {
                withClash {
                    val override = queryOverride(Clash.OverrideSlot.Persist)
                    applyNetworkSettings(override, store)
                    patchOverride(Clash.OverrideSlot.Persist, override)
                }
            }
        }

        if (running) design.showOptionsUnavailableToast()

        while (isActive) {
            design.requests.receive()
        }
    }

    /** The settings of this screen that the engine's override carries. */
    private fun engineSettings(store: ServiceStore): List<Any> = listOf(
        store.allowIpv6, store.localProxyEnabled, store.localProxyPort, store.proxyHardeningMode,
        store.seedDefaultGeoMirrors, store.realityMlkemPolicy,
    )

    companion object {
        /**
         * Writes [store]'s IPv6 choice and local proxy into [override]: the local proxy is the
         * mixed port with the store's credentials; turned off, a mixed port this screen set is removed.
         */
        fun applyNetworkSettings(override: ConfigurationOverride, store: ServiceStore) {
            override.ipv6 = store.allowIpv6
            val credentials = listOf("${store.localProxyUsername}:${store.localProxyPassword}")
            if (store.localProxyEnabled) {
                override.mixedPort = store.localProxyPort
                override.authentication = credentials
            } else if (override.authentication == credentials) {
                override.mixedPort = null
                override.authentication = null
            }
        }
    }
}
