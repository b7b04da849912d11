/*
 * An override the engine lays over the profile's own settings, one per override slot. Every field
 * is nullable: null means "don't modify", anything else replaces the profile's value. Fields are
 * serialized with the profile's key names (`mixed-port`, `dns.enhanced-mode`, ...), so the JSON is
 * a partial profile. Screens edit the fields in place and patch the whole object back.
 * Parcelable through Parcelizer.
 */
package com.github.kr328.clash.core.model

import android.os.Parcel
import android.os.Parcelable
import com.github.kr328.clash.core.util.Parcelizer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConfigurationOverride(
    @SerialName("port")
    var httpPort: Int? = null,
    @SerialName("socks-port")
    var socksPort: Int? = null,
    @SerialName("mixed-port")
    var mixedPort: Int? = null,
    @SerialName("authentication")
    var authentication: List<String>? = null,
    @SerialName("allow-lan")
    var allowLan: Boolean? = null,
    @SerialName("ipv6")
    var ipv6: Boolean? = null,
    @SerialName("bind-address")
    var bindAddress: String? = null,
    @SerialName("external-controller")
    var externalController: String? = null,
    @SerialName("external-controller-tls")
    var externalControllerTLS: String? = null,
    @SerialName("external-controller-cors")
    val externalControllerCors: ExternalControllerCors = ExternalControllerCors(),
    @SerialName("secret")
    var secret: String? = null,
    @SerialName("mode")
    var mode: TunnelState.Mode? = null,
    @SerialName("log-level")
    var logLevel: LogMessage.Level? = null,
    @SerialName("hosts")
    var hosts: Map<String, String>? = null,
    @SerialName("unified-delay")
    var unifiedDelay: Boolean? = null,
    @SerialName("geodata-mode")
    var geodataMode: Boolean? = null,
    @SerialName("tcp-concurrent")
    var tcpConcurrent: Boolean? = null,
    @SerialName("dns")
    val dns: Dns = Dns(),
    @SerialName("app")
    val app: App = App(),
) : Parcelable {
    /**
     * Cross-origin settings of the external controller.
     */
    @Serializable
    data class ExternalControllerCors(
        @SerialName("allow-origins")
        var allowOrigins: List<String>? = null,
        @SerialName("allow-private-network")
        var allowPrivateNetwork: Boolean? = null,
    )

    /**
     * The profile's `dns` section.
     */
    @Serializable
    data class Dns(
        @SerialName("enable")
        var enable: Boolean? = null,
        @SerialName("prefer-h3")
        var preferH3: Boolean? = null,
        @SerialName("listen")
        var listen: String? = null,
        @SerialName("ipv6")
        var ipv6: Boolean? = null,
        @SerialName("use-hosts")
        var useHosts: Boolean? = null,
        @SerialName("enhanced-mode")
        var enhancedMode: DnsEnhancedMode? = null,
        @SerialName("nameserver")
        var nameServer: List<String>? = null,
        @SerialName("fallback")
        var fallback: List<String>? = null,
        @SerialName("default-nameserver")
        var defaultServer: List<String>? = null,
        @SerialName("fake-ip-filter")
        var fakeIpFilter: List<String>? = null,
        @SerialName("fake-ip-filter-mode")
        var fakeIPFilterMode: FilterMode? = null,
        @SerialName("fallback-filter")
        val fallbackFilter: DnsFallbackFilter = DnsFallbackFilter(),
        @SerialName("nameserver-policy")
        var nameserverPolicy: Map<String, String>? = null,
    )

    /**
     * When the fallback servers' answers are used instead of the main ones.
     */
    @Serializable
    data class DnsFallbackFilter(
        @SerialName("geoip")
        var geoIp: Boolean? = null,
        @SerialName("geoip-code")
        var geoIpCode: String? = null,
        @SerialName("domain")
        var domain: List<String>? = null,
        @SerialName("ipcidr")
        var ipcidr: List<String>? = null,
    )

    /**
     * Settings the app itself adds around the engine.
     */
    @Serializable
    data class App(
        @SerialName("append-system-dns")
        var appendSystemDns: Boolean? = null,
        @SerialName("proxy-hardening")
        var proxyHardening: String? = null,
        @SerialName("seed-default-geo-mirrors")
        var seedDefaultGeoMirrors: Boolean? = null,
        @SerialName("reality-mlkem")
        var realityMlkem: RealityMlkemPolicy? = null,
    )

    /**
     * How DNS answers map to connections.
     */
    @Serializable
    enum class DnsEnhancedMode {
        @SerialName("normal")
        None,

        @SerialName("fake-ip")
        FakeIp,

        @SerialName("redir-host")
        Mapping,
    }

    /**
     * Whether the fake-ip filter lists the domains to leave out or the only ones to keep.
     */
    @Serializable
    enum class FilterMode {
        @SerialName("blacklist")
        BlackList,

        @SerialName("whitelist")
        WhiteList,
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        Parcelizer.encodeToParcel(serializer(), parcel, this)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ConfigurationOverride> {
        override fun createFromParcel(parcel: Parcel): ConfigurationOverride =
            Parcelizer.decodeFromParcel(serializer(), parcel)

        override fun newArray(size: Int): Array<ConfigurationOverride?> = arrayOfNulls(size)
    }
}
