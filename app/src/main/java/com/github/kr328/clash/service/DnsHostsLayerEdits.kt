package com.github.kr328.clash.service

import com.github.kr328.clash.service.util.DnsHostsConfig
import com.github.kr328.clash.service.util.UserLayer
import com.github.kr328.clash.service.util.render

/** Replaces the dns & hosts slot of a [UserLayer]. */
internal fun replaceDnsHosts(config: DnsHostsConfig): (UserLayer) -> UserLayer {
    // Returns a transform; only the dnsHosts slot changes and every other slot of the layer
    // carries over through copy.
    return { it.copy(dnsHosts = config) }
}

/** Renders text against the given dns & hosts config. */
internal fun renderDnsHosts(config: DnsHostsConfig) = { text: String -> render(text, config) }
