/*
 * Builds the network settings screen out of preferences: a VPN routing switch, then the security,
 * local proxy and VPN service categories. Each preference reads and writes UiStore or ServiceStore
 * through bound property references, so edits go straight into the stores. The rows that depend
 * on the VPN service register in the same vpnDependentPrefs list. Only
 * after all preferences exist does the build either disable that list and the VPN switch, or fire
 * the VPN switch's listener once. The TUN stack summary is filled later by a coroutine launched on
 * the screen.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.NetworkSettingsActivity
import com.github.kr328.clash.design.preference.Preference
import com.github.kr328.clash.design.preference.OnChangedListener
import com.github.kr328.clash.design.preference.PreferenceScreen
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
class NetworkSettingsScreenBuilder(
    val uiStore: UiStore,
    val serviceStore: ServiceStore,
    val design: NetworkSettingsDesign,
    val activity: NetworkSettingsActivity,
    val disabled: Boolean,
) : Function1<Any?, Any?> {
    /**
     * Runs once per screen build and returns Unit. The preferences appear in the order they are
     * created here, so moving a call moves its row.
     */
    override operator fun invoke(screen: Any?): Any? {
        // A screen that is not a PreferenceScreen throws ClassCastException here, before any
        // preference is built.
        screen as PreferenceScreen
        // Shared by the VPN switch's listener and the rows that register themselves in it.
        // Whatever Preferences it holds when building ends are the ones disabled
        // together in disabled mode.
        val vpnDependentPrefs = mutableListOf<Preference>()
        // Kept in a variable because the closing enable-or-fire step acts on this switch directly
        // rather than through vpnDependentPrefs.
        val vpnSwitch = screen.switch(
            value = uiStore::enableVpn,
            icon = R.drawable.ic_baseline_vpn_lock,
            title = R.string.route_system_traffic,
            summary = R.string.routing_via_vpn_service,
            // The rows in vpnDependentPrefs are usable only while the VPN service is on.
            configure = {
                listener = OnChangedListener { vpnDependentPrefs.forEach { it.setEnabled(uiStore.enableVpn) } }
            }
        )
        screen.category(R.string.security_options)
        // values() returns the enum constants in declaration order, and the labels are listed
        // strict, compat, off, so the two arrays must stay in the same order.
        screen.selectableList(
            value = serviceStore::proxyHardeningMode,
            values = com.github.kr328.clash.service.model.ProxyHardeningMode.values(),
            valuesText = arrayOf(
                R.string.proxy_hardening_strict,
                R.string.proxy_hardening_compat,
                R.string.proxy_hardening_off
            ),
            title = R.string.proxy_hardening_mode
        )
        screen.switch(
            value = serviceStore::seedDefaultGeoMirrors,
            title = R.string.seed_default_geo_mirrors,
            summary = R.string.seed_default_geo_mirrors_summary
        )
        // The value is ServiceStore.realityMlkemPolicy, and any choice is
        // written back as a RealityMlkemPolicy.
        screen.selectableList(
            value = serviceStore::realityMlkemPolicy,
            values = com.github.kr328.clash.core.model.RealityMlkemPolicy.values(),
            valuesText = arrayOf(
                R.string.reality_mlkem_auto,
                R.string.reality_mlkem_on,
                R.string.reality_mlkem_off
            ),
            title = R.string.reality_mlkem_policy,
            configure = { vpnDependentPrefs.add(this) }
        )
        // Through the nullable wrapper, a blank stored version reads as null and any entry is saved trimmed.
        // For example, typing "  x " stores "x", and clearing the field stores an empty string,
        // which then reads back as null.
        screen.editableText(
            value = NetworkSettingsDesignRealityVersionNullable(serviceStore)::value,
            adapter = com.github.kr328.clash.design.preference.NullableTextAdapter.String,
            title = R.string.reality_client_version,
            placeholder = R.string.reality_client_version_placeholder,
            configure = { vpnDependentPrefs.add(this) }
        )
        screen.switch(
            value = serviceStore::keepConnectionsOnOldProxy,
            title = R.string.keep_connections_on_old_proxy,
            summary = R.string.keep_connections_on_old_proxy_summary
        )
        screen.switch(
            value = serviceStore::networkSwitchReaction,
            title = R.string.network_switch_reaction,
            summary = R.string.network_switch_reaction_summary
        )
        screen.category(R.string.local_proxy)
        screen.switch(
            value = serviceStore::localProxyEnabled,
            title = R.string.local_proxy_enable,
            summary = R.string.local_proxy_enable_summary,
            configure = { vpnDependentPrefs.add(this) }
        )
        screen.editableText(
            value = NetworkSettingsDesignLocalProxyPortNullable(serviceStore)::value,
            adapter = com.github.kr328.clash.design.preference.NullableTextAdapter.Port,
            title = R.string.local_proxy_port,
            configure = { vpnDependentPrefs.add(this) }
        )
        val credentialsClickable = screen.clickable(
            title = R.string.local_proxy_credentials,
            summary = R.string.local_proxy_credentials_summary,
            // A tap asks for the device's confirmation before the credentials are shown.
            configure = { clicked { design.revealLocalProxyCredentials(activity, serviceStore) } }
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
            value = serviceStore::bypassPrivateNetwork,
            title = R.string.bypass_private_network,
            summary = R.string.bypass_private_network_summary,
            configure = { vpnDependentPrefs.add(this) }
        )
        screen.switch(
            value = serviceStore::dnsHijacking,
            title = R.string.dns_hijacking,
            summary = R.string.dns_hijacking_summary,
            configure = { vpnDependentPrefs.add(this) }
        )
        screen.switch(
            value = serviceStore::allowIpv6,
            title = R.string.allow_ipv6,
            summary = R.string.allow_ipv6_summary,
            configure = { vpnDependentPrefs.add(this) }
        )
        // Q is API level 29, so on older Android versions the system proxy row is never created
        // and never added to any list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            screen.switch(
                value = serviceStore::systemProxy,
                title = R.string.system_proxy,
                summary = R.string.system_proxy_summary,
                configure = { vpnDependentPrefs.add(this) }
            )
        }
        // The summary of the TUN stack preference is filled in asynchronously
        // with the stack resolved for the active profile.
        val tunStackPref = screen.selectableList(
            value = serviceStore::tunStackMode,
            values = arrayOf("auto", "system", "gvisor", "mixed", "mips"),
            valuesText = arrayOf(
                R.string.tun_stack_auto,
                R.string.tun_stack_system,
                R.string.tun_stack_gvisor,
                R.string.tun_stack_mixed,
                R.string.tun_stack_mips
            ),
            title = R.string.tun_stack_mode,
            configure = {
                vpnDependentPrefs.add(this)
                // A new choice is resolved again, as at build time.
                listener = OnChangedListener {
                    screen.launch { updateTunStackSummary(serviceStore, this@selectableList, activity) }
                }
            }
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

            vpnDependentPrefs.forEach { it.setEnabled(false) }
        } else {
            // Runs the VPN switch's listener once with the stored value, so whatever that listener
            // does on a change also happens at build time. If no listener is set, nothing runs.
            vpnSwitch.listener?.onChanged()
        }
        return Unit
    }
}
