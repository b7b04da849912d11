/*
 * The service's settings, kept in the shared service preferences: the active profile, per-app
 * access control, VPN and network options, TUN stack choice, and what each subscription's
 * headers decided (network stack, share-link lock, bypass preset, desync policy, managed DNS
 * hosts and tunnels).
 */
package com.github.kr328.clash.service.store

import android.content.Context
import android.content.SharedPreferences
import com.github.kr328.clash.core.model.RealityMlkemPolicy
import com.github.kr328.clash.service.PreferenceProvider
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.model.ProxyHardeningMode
import java.util.UUID
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ServiceStore(context: Context) {
    /** The preferences themselves, for keys that have no member here. */
    val rawPrefs: SharedPreferences = PreferenceProvider.createSharedPreferencesFromContext(context)

    /** The profile the engine runs; null when none is chosen. */
    var activeProfile: UUID?
        get() = rawPrefs.getString("active_profile", null)?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        set(value) = rawPrefs.edit().putString("active_profile", value?.toString()).apply()

    var accessControlMode: AccessControlMode by enumPref("access_control_mode", AccessControlMode.AcceptAll)

    /** Package names the access control mode applies to. */
    var accessControlPackages: Set<String>
        get() = rawPrefs.getStringSet("access_control_packages", null)?.toSet() ?: emptySet()
        set(value) = rawPrefs.edit().putStringSet("access_control_packages", value.toSet()).apply()

    /** Set once a bypass preset was added to access control, so it is not offered again. */
    var bypassPresetSeeded: Boolean by booleanPref("bypass_preset_seeded", false)

    var proxyHardeningMode: ProxyHardeningMode by enumPref("proxy_hardening_mode", ProxyHardeningMode.Compat)

    var seedDefaultGeoMirrors: Boolean by booleanPref("seed_default_geo_mirrors", true)

    var keepConnectionsOnOldProxy: Boolean by booleanPref("keep_connections_on_old_proxy", false)

    var networkSwitchReaction: Boolean by booleanPref("network_switch_reaction", true)

    var localProxyEnabled: Boolean by booleanPref("local_proxy_enabled", false)

    var localProxyPort: Int by intPref("local_proxy_port", 7890)

    var bypassPrivateNetwork: Boolean by booleanPref("bypass_private_network", true)

    var dnsHijacking: Boolean by booleanPref("dns_hijacking", true)

    var allowIpv6: Boolean by booleanPref("allow_ipv6", false)

    var systemProxy: Boolean by booleanPref("system_proxy", true)

    var dynamicNotification: Boolean by booleanPref("dynamic_notification", true)

    var allowExternalControl: Boolean by booleanPref("allow_external_control", false)

    /** The TUN stack setting: "auto", "system", "gvisor", "mixed" or "mips". */
    var tunStackMode: String by stringPref("tun_stack_mode", "auto")

    /** The TUN stack the running VPN was started with; blank before any start. */
    var appliedTunStack: String by stringPref("applied_tun_stack", "")

    fun subscriptionNetworkStackFor(uuid: UUID): String? = rawPrefs.getString("subscription_network_stack_$uuid", null)

    fun setSubscriptionNetworkStackFor(uuid: UUID, stack: String?) = putOrRemove("subscription_network_stack_$uuid", stack)

    fun subscriptionShareLinksLockedFor(uuid: UUID): Boolean = rawPrefs.getBoolean("subscription_share_links_locked_$uuid", false)

    fun setSubscriptionShareLinksLockedFor(uuid: UUID, locked: Boolean) {
        rawPrefs.edit().putBoolean("subscription_share_links_locked_$uuid", locked).apply()
    }

    /** The bypass preset id this subscription recommends, or null. */
    fun subscriptionBypassPresetFor(uuid: UUID): String? = rawPrefs.getString("subscription_bypass_preset_$uuid", null)

    fun setSubscriptionBypassPresetFor(uuid: UUID, preset: String?) = putOrRemove("subscription_bypass_preset_$uuid", preset)

    fun setSubscriptionDesyncPolicyFor(uuid: UUID, policy: String?) = putOrRemove("subscription_desync_policy_$uuid", policy)

    /** The marker of the bypass preset last offered for this subscription, or null. */
    fun subscriptionBypassPresetOfferedFor(uuid: UUID): String? =
        rawPrefs.getString("subscription_bypass_preset_offered_$uuid", null)

    fun setSubscriptionBypassPresetOfferedFor(uuid: UUID, marker: String?) =
        putOrRemove("subscription_bypass_preset_offered_$uuid", marker)

    /** Whether this subscription is fetched through the running proxy. */
    fun subscriptionUpdateViaProxy(uuid: UUID): Boolean = rawPrefs.getBoolean("subscription_update_via_proxy_$uuid", false)

    /** Whether the app manages the DNS hosts of this profile. */
    fun isDnsHostsManaged(uuid: UUID): Boolean = rawPrefs.getBoolean("dns_hosts_managed_$uuid", false)

    /** Whether the app manages the tunnels of this profile. */
    fun isTunnelsManaged(uuid: UUID): Boolean = rawPrefs.getBoolean("tunnels_managed_$uuid", false)

    // Network settings: REALITY options and the local proxy's credentials.
    var realityMlkemPolicy: RealityMlkemPolicy by enumPref("reality_mlkem_policy", RealityMlkemPolicy.Auto)

    /** The REALITY client version the engine announces; blank for the engine's default. */
    var realityClientVersion: String by stringPref("reality_client_version", "")

    /** The local proxy's user name, made once at random. */
    val localProxyUsername: String
        get() = randomOnce("local_proxy_username", 8)

    /** The local proxy's password, made once at random. */
    val localProxyPassword: String
        get() = randomOnce("local_proxy_password", 16)

    private fun randomOnce(key: String, length: Int): String = rawPrefs.getString(key, null) ?: run {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        val random = java.security.SecureRandom()
        String(CharArray(length) { chars[random.nextInt(chars.size)] }).also {
            rawPrefs.edit().putString(key, it).apply()
        }
    }

    private fun putOrRemove(key: String, value: String?) {
        val editor = rawPrefs.edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        editor.apply()
    }

    private fun booleanPref(key: String, default: Boolean) = object : ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = rawPrefs.getBoolean(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) =
            rawPrefs.edit().putBoolean(key, value).apply()
    }

    private fun intPref(key: String, default: Int) = object : ReadWriteProperty<Any, Int> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = rawPrefs.getInt(key, default)
        override fun setValue(thisRef: Any, property: KProperty<*>, value: Int) =
            rawPrefs.edit().putInt(key, value).apply()
    }

    private fun stringPref(key: String, default: String) = object : ReadWriteProperty<Any, String> {
        override fun getValue(thisRef: Any, property: KProperty<*>) = rawPrefs.getString(key, default) ?: default
        override fun setValue(thisRef: Any, property: KProperty<*>, value: String) =
            rawPrefs.edit().putString(key, value).apply()
    }

    private inline fun <reified E : Enum<E>> enumPref(key: String, default: E) = object : ReadWriteProperty<Any, E> {
        override fun getValue(thisRef: Any, property: KProperty<*>): E =
            rawPrefs.getString(key, null)?.let { name -> enumValues<E>().firstOrNull { it.name == name } } ?: default

        override fun setValue(thisRef: Any, property: KProperty<*>, value: E) =
            rawPrefs.edit().putString(key, value.name).apply()
    }
}
