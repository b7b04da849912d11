/*
 * Mutable property reference that switches on classId to pick which property of which receiver it
 * reads or writes. One class serves ServiceStore, UiStore, ProfileProviderAdapter and several
 * ConfigurationOverride parts. Preference builders such as switch and selectableList call get to
 * show a value and set to store a user edit. The receiver passed to the constructor must be the
 * type that the chosen classId casts to.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.ConfigurationOverride.ExternalControllerCors
import com.github.kr328.clash.core.model.LogMessage
import com.github.kr328.clash.core.model.RealityMlkemPolicy
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.adapter.ProfileProviderAdapter
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.store.ServiceStore
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * arity, owner, name and signature are forwarded unchanged to MutablePropertyReference0Impl, while
 * classId alone drives get and set.
 */
class NetworkSettingsDesignScreenProperty(arity: Int, val classId: Int, owner: Class<*>, receiver: Any, name: String, signature: String) : MutablePropertyReference0Impl(receiver, owner, name, signature, arity) {
    override fun get(): Any? {
        // Any classId outside 0 to 28 falls through to mixedPort on a ConfigurationOverride. A
        // mistyped id therefore fails only if the receiver is not that type.
        return when (classId) {
            0 -> (receiver as ServiceStore).seedDefaultGeoMirrors
            1 -> (receiver as ServiceStore).realityMlkemPolicy
            // The receiver is a wrapper rather than the store itself, so that blank text reads as
            // null. For example, "" or "  " gives null, and " x " is returned untrimmed.
            2 -> (receiver as NetworkSettingsDesignRealityVersionNullable).srvStore.realityClientVersion.takeUnless { it.isBlank() }
            3 -> (receiver as ServiceStore).keepConnectionsOnOldProxy
            4 -> (receiver as ServiceStore).networkSwitchReaction
            5 -> (receiver as ServiceStore).localProxyEnabled
            6 -> (receiver as ServiceStore).tunStackMode
            7 -> (receiver as UiStore).enableVpn
            8 -> (receiver as ProfileProviderAdapter).providers
            9 -> (receiver as ExternalControllerCors).allowOrigins
            10 -> (receiver as ExternalControllerCors).allowPrivateNetwork
            11 -> (receiver as ConfigurationOverride).secret
            12 -> (receiver as ConfigurationOverride).mode
            13 -> (receiver as ConfigurationOverride).logLevel
            14 -> (receiver as ConfigurationOverride).hosts
            15 -> (receiver as ConfigurationOverride.Dns).preferH3
            16 -> (receiver as ConfigurationOverride.Dns).listen
            17 -> (receiver as ConfigurationOverride).httpPort
            18 -> (receiver as ConfigurationOverride.App).appendSystemDns
            19 -> (receiver as ConfigurationOverride.Dns).ipv6
            20 -> (receiver as ConfigurationOverride.Dns).useHosts
            21 -> (receiver as ConfigurationOverride.Dns).enhancedMode
            22 -> (receiver as ConfigurationOverride.Dns).nameServer
            23 -> (receiver as ConfigurationOverride).socksPort
            24 -> (receiver as ConfigurationOverride.Dns).fallback
            25 -> (receiver as ConfigurationOverride.Dns).defaultServer
            26 -> (receiver as ConfigurationOverride.Dns).nameserverPolicy
            27 -> (receiver as ConfigurationOverride.Dns).fakeIpFilter
            28 -> (receiver as ConfigurationOverride.Dns).fakeIPFilterMode
            else -> (receiver as ConfigurationOverride).mixedPort
        }
    }

    /**
     * In cases 0 to 8 the cast type is non-null, so passing null throws. The ConfigurationOverride
     * cases accept null.
     */
    override fun set(value: Any?) {
        when (classId) {
            0 -> (receiver as ServiceStore).seedDefaultGeoMirrors = value as Boolean
            1 -> (receiver as ServiceStore).realityMlkemPolicy = value as RealityMlkemPolicy
            // Reverses the null mapping in get: null is stored as an empty string, and any other
            // text is stored trimmed.
            2 -> (receiver as NetworkSettingsDesignRealityVersionNullable).srvStore.realityClientVersion = (value as String?)?.trim()?.toString() ?: ""
            3 -> (receiver as ServiceStore).keepConnectionsOnOldProxy = value as Boolean
            4 -> (receiver as ServiceStore).networkSwitchReaction = value as Boolean
            5 -> (receiver as ServiceStore).localProxyEnabled = value as Boolean
            // Any string is accepted. Nothing here checks it against the stack options the screen
            // offers.
            6 -> (receiver as ServiceStore).tunStackMode = value as String
            7 -> (receiver as UiStore).enableVpn = value as Boolean
            8 -> (receiver as ProfileProviderAdapter).providers = value as List<Nothing>
            // Generic casts only check the raw List or Map type at runtime, so wrong element types
            // pass here and fail later, at the point of use.
            9 -> (receiver as ExternalControllerCors).allowOrigins = value as List<String>?
            10 -> (receiver as ExternalControllerCors).allowPrivateNetwork = value as Boolean?
            11 -> (receiver as ConfigurationOverride).secret = value as String?
            12 -> (receiver as ConfigurationOverride).mode = value as TunnelState.Mode?
            13 -> (receiver as ConfigurationOverride).logLevel = value as LogMessage.Level?
            14 -> (receiver as ConfigurationOverride).hosts = value as Map<String, String>?
            15 -> (receiver as ConfigurationOverride.Dns).preferH3 = value as Boolean?
            16 -> (receiver as ConfigurationOverride.Dns).listen = value as String?
            17 -> (receiver as ConfigurationOverride).httpPort = value as Int?
            18 -> (receiver as ConfigurationOverride.App).appendSystemDns = value as Boolean?
            19 -> (receiver as ConfigurationOverride.Dns).ipv6 = value as Boolean?
            20 -> (receiver as ConfigurationOverride.Dns).useHosts = value as Boolean?
            21 -> (receiver as ConfigurationOverride.Dns).enhancedMode = value as ConfigurationOverride.DnsEnhancedMode?
            22 -> (receiver as ConfigurationOverride.Dns).nameServer = value as List<String>?
            23 -> (receiver as ConfigurationOverride).socksPort = value as Int?
            24 -> (receiver as ConfigurationOverride.Dns).fallback = value as List<String>?
            25 -> (receiver as ConfigurationOverride.Dns).defaultServer = value as List<String>?
            26 -> (receiver as ConfigurationOverride.Dns).nameserverPolicy = value as Map<String, String>?
            27 -> (receiver as ConfigurationOverride.Dns).fakeIpFilter = value as List<String>?
            28 -> (receiver as ConfigurationOverride.Dns).fakeIPFilterMode = value as ConfigurationOverride.FilterMode?
            else -> (receiver as ConfigurationOverride).mixedPort = value as Int?
        }
    }
}
