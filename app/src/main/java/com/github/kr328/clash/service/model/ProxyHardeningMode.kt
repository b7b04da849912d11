/*
 * How strictly the TLS settings of a downloaded profile's proxies are tightened: Strict turns
 * certificate checks on for every proxy, Compat keeps them off only for proxies that pin a
 * certificate fingerprint, Off leaves the profile as it came.
 */
package com.github.kr328.clash.service.model

enum class ProxyHardeningMode {
    Strict,
    Compat,
    Off,
}
