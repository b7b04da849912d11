/*
 * Builds the network settings screen out of preferences: a VPN routing switch, then the security,
 * local proxy and VPN service categories. Each preference reads and writes UiStore or ServiceStore
 * through property objects such as NetworkSettingsDesignScreenProperty, so edits go straight into
 * the stores. Every listener and summary object receives the same onChangedListeners list. Only
 * after all preferences exist does the build either disable that list and the VPN switch, or fire
 * the VPN switch's listener once. The TUN stack summary is filled later by a coroutine launched on
 * the screen.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.MainDashboardLambda3
import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.design.preference.Preference
import com.github.kr328.clash.design.preference.PreferenceScreenImpl
import com.github.kr328.clash.design.preference.category
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.editableText
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.preference.switch
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.store.ServiceStore
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch

/**
 * Holds everything the screen needs: both stores for bindings, design and activity for the
 * credentials click handler and string lookups, and disabled, which decides the final enable step.
 */
class NetworkSettingsDesignLambda0(
    val uiStore: UiStore,
    val serviceStore: ServiceStore,
    val design: AppCrashedDesign,
    val activity: NetworkSettingsActivity,
    val disabled: Boolean,
) : Function1<Any?, Any?> {
    /**
     * Runs once per screen build and returns Unit. The preferences appear in the order they are
     * created here, so moving a call moves its row.
     */
    override operator fun invoke(screen: Any?): Any? {
        // A screen that is not a PreferenceScreenImpl throws ClassCastException here, before any
        // preference is built.
        screen as PreferenceScreenImpl
        // Shared by the VPN and local proxy listeners and by each NetworkSettingsDesignScreen4
        // instance. Whatever Preferences it holds when building ends are the ones disabled
        // together in disabled mode.
        val onChangedListeners = mutableListOf<Preference>()
        // Kept in a variable because the closing enable-or-fire step acts on this switch directly
        // rather than through onChangedListeners.
        val vpnSwitch = screen.switch(
            value = NetworkSettingsDesignScreenProperty(
                0,
                7,
                UiStore::class.java,
                uiStore,
                "enableVpn",
                "getEnableVpn()Z"
            ),
            icon = R.drawable.ic_baseline_vpn_lock,
            title = R.string.route_system_traffic,
            summary = R.string.routing_via_vpn_service,
            changedListener = MainDashboardLambda3(
                onChangedListeners,
                11,
                uiStore
            )
        )
        screen.category(R.string.security_options)
        // values() returns the enum constants in declaration order, and the labels are listed
        // strict, compat, off, so the two arrays must stay in the same order.
        screen.selectableList(
            value = LogsDesignPatchLogs2(
                0,
                29,
                ServiceStore::class.java,
                serviceStore,
                "proxyHardeningMode",
                "getProxyHardeningMode()Lcom/github/kr328/clash/service/model/ProxyHardeningMode;"
            ),
            values = com.github.kr328.clash.service.model.ProxyHardeningMode.values(),
            valuesLabel = arrayOf(
                R.string.proxy_hardening_strict,
                R.string.proxy_hardening_compat,
                R.string.proxy_hardening_off
            ),
            title = R.string.proxy_hardening_mode
        )
        screen.switch(
            value = NetworkSettingsDesignScreenProperty(
                0,
                0,
                ServiceStore::class.java,
                serviceStore,
                "seedDefaultGeoMirrors",
                "getSeedDefaultGeoMirrors()Z"
            ),
            title = R.string.seed_default_geo_mirrors,
            summary = R.string.seed_default_geo_mirrors_summary
        )
        // Uses classId 1, so the value is ServiceStore.realityMlkemPolicy, and any choice is
        // written back as a RealityMlkemPolicy.
        screen.selectableList(
            value = NetworkSettingsDesignScreenProperty(
                0,
                1,
                ServiceStore::class.java,
                serviceStore,
                "realityMlkemPolicy",
                "getRealityMlkemPolicy()Lcom/github/kr328/clash/core/model/RealityMlkemPolicy;"
            ),
            values = com.github.kr328.clash.core.model.RealityMlkemPolicy.values(),
            valuesLabel = arrayOf(
                R.string.reality_mlkem_auto,
                R.string.reality_mlkem_on,
                R.string.reality_mlkem_off
            ),
            title = R.string.reality_mlkem_policy,
            summary = NetworkSettingsDesignScreen4(
                0,
                onChangedListeners
            )
        )
        // Through classId 2, a blank stored version reads as null and any entry is saved trimmed.
        // For example, typing "  x " stores "x", and clearing the field stores an empty string,
        // which then reads back as null.
        screen.editableText(
            value = NetworkSettingsDesignScreenProperty(
                0,
                2,
                NetworkSettingsDesignRealityVersionNullable::class.java,
                NetworkSettingsDesignRealityVersionNullable(serviceStore),
                "value",
                "getValue()Ljava/lang/String;"
            ),
            adapter = com.github.kr328.clash.design.preference.NullableTextAdapter.String,
            title = R.string.reality_client_version,
            summary = R.string.reality_client_version_placeholder,
            nullValue = R.string.reality_client_version_placeholder,
            changedListener = NetworkSettingsDesignScreen4(23, onChangedListeners)
        )
        screen.switch(
            value = NetworkSettingsDesignScreenProperty(
                0,
                3,
                ServiceStore::class.java,
                serviceStore,
                "keepConnectionsOnOldProxy",
                "getKeepConnectionsOnOldProxy()Z"
            ),
            title = R.string.keep_connections_on_old_proxy,
            summary = R.string.keep_connections_on_old_proxy_summary
        )
        screen.switch(
            value = NetworkSettingsDesignScreenProperty(
                0,
                4,
                ServiceStore::class.java,
                serviceStore,
                "networkSwitchReaction",
                "getNetworkSwitchReaction()Z"
            ),
            title = R.string.network_switch_reaction,
            summary = R.string.network_switch_reaction_summary
        )
        screen.category(R.string.local_proxy)
        screen.switch(
            value = NetworkSettingsDesignScreenProperty(
                0,
                5,
                ServiceStore::class.java,
                serviceStore,
                "localProxyEnabled",
                "getLocalProxyEnabled()Z"
            ),
            title = R.string.local_proxy_enable,
            summary = R.string.local_proxy_enable_summary,
            changedListener = MainDashboardLambda3(
                onChangedListeners,
                12,
                serviceStore
            )
        )
        screen.editableText(
            value = LogsDesignPatchLogs2(
                0,
                24,
                NetworkSettingsDesignLocalProxyPortNullable::class.java,
                NetworkSettingsDesignLocalProxyPortNullable(serviceStore),
                "value",
                "getValue()Ljava/lang/Integer;"
            ),
            adapter = com.github.kr328.clash.design.preference.NullableTextAdapter.Port,
            title = R.string.local_proxy_port,
            changedListener = NetworkSettingsDesignScreen4(
                18,
                onChangedListeners
            )
        )
        val credentialsClickable = screen.clickable(
            title = R.string.local_proxy_credentials,
            summary = R.string.local_proxy_credentials_summary,
            onClickListener = DesyncSettingsDesignLambda12(
                design,
                activity,
                serviceStore,
                1
            )
        )
        // Computed once from the current store values. With the proxy enabled it shows the local
        // host and the stored port, otherwise the default summary string. Nothing in this method
        // recomputes it after the switch or port changes.
        credentialsClickable.setSummary(
            if (serviceStore.localProxyEnabled) {
                "127.0.0.1:${serviceStore.localProxyPort}"
            } else {
                activity.getString(R.string.local_proxy_credentials_summary)
            }
        )
        screen.category(R.string.vpn_service_options)
        screen.switch(
            value = LogsDesignPatchLogs2(
                0,
                25,
                ServiceStore::class.java,
                serviceStore,
                "bypassPrivateNetwork",
                "getBypassPrivateNetwork()Z"
            ),
            title = R.string.bypass_private_network,
            summary = R.string.bypass_private_network_summary,
            changedListener = NetworkSettingsDesignScreen4(
                19,
                onChangedListeners
            )
        )
        screen.switch(
            value = LogsDesignPatchLogs2(
                0,
                26,
                ServiceStore::class.java,
                serviceStore,
                "dnsHijacking",
                "getDnsHijacking()Z"
            ),
            title = R.string.dns_hijacking,
            summary = R.string.dns_hijacking_summary,
            changedListener = NetworkSettingsDesignScreen4(
                20,
                onChangedListeners
            )
        )
        screen.switch(
            value = LogsDesignPatchLogs2(
                0,
                27,
                ServiceStore::class.java,
                serviceStore,
                "allowIpv6",
                "getAllowIpv6()Z"
            ),
            title = R.string.allow_ipv6,
            summary = R.string.allow_ipv6_summary,
            changedListener = NetworkSettingsDesignScreen4(
                21,
                onChangedListeners
            )
        )
        // Q is API level 29, so on older Android versions the system proxy row is never created
        // and never added to any list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            screen.switch(
                value = LogsDesignPatchLogs2(
                    0,
                    28,
                    ServiceStore::class.java,
                    serviceStore,
                    "systemProxy",
                    "getSystemProxy()Z"
                ),
                title = R.string.system_proxy,
                summary = R.string.system_proxy_summary,
                changedListener = NetworkSettingsDesignScreen4(
                    22,
                    onChangedListeners
                )
            )
        }
        // The summary of the TUN stack preference is filled in asynchronously
        // with the stack resolved for the active profile.
        val tunStackPref = screen.selectableList(
            value = NetworkSettingsDesignScreenProperty(
                0,
                6,
                ServiceStore::class.java,
                serviceStore,
                "tunStackMode",
                "getTunStackMode()Ljava/lang/String;"
            ),
            values = arrayOf("auto", "system", "gvisor", "mixed", "mips"),
            valuesLabel = arrayOf(
                R.string.tun_stack_auto,
                R.string.tun_stack_system,
                R.string.tun_stack_gvisor,
                R.string.tun_stack_mixed,
                R.string.tun_stack_mips
            ),
            title = R.string.tun_stack_mode,
            summary = NetworkSettingsDesignScreen4(24, onChangedListeners)
        )
        // Runs after building continues, so the summary is replaced later. The option strings
        // above must match the keys updateTunStackSummary compares against; it treats "auto"
        // specially and knows the other four.
        screen.launch {
            updateTunStackSummary(serviceStore, tunStackPref, activity)
        }
        // Placed last so that every preference already exists and the list is complete before
        // anything is disabled.
        if (disabled) {
            vpnSwitch.setEnabled(false)

            onChangedListeners.forEach { it.setEnabled(false) }
        } else {
            // Runs the VPN switch's listener once with the stored value, so whatever that listener
            // does on a change also happens at build time. If no listener is set, nothing runs.
            vpnSwitch.listener?.onChanged()
        }
        return Unit
    }
}
