package com.github.kr328.clash

import com.github.kr328.clash.common.util.StandalonePing
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import java.util.Locale

/**
 * Measures the TCP connect time to the server and port of [proxyName] in the profile YAML
 * and passes it to [com.github.kr328.clash.design.MainDesign.patchStandalonePingResults].
 * Built-in names are skipped.
 */
suspend fun pingStandaloneNode(design: MainDesign, profile: Profile, proxyName: String) {
    val upper = proxyName.uppercase(Locale.US)
    // Uppercased with Locale.US so the built-in name check ignores case and the device locale.
    if (upper in StandalonePing.BUILTIN_NAMES) return
    val yaml = withProfile { readProfileYaml(profile, proxyName) } ?: return
    val sp = StandalonePing.parseServerPortFromProxyYaml(yaml) ?: return
    // Any missing YAML, unparsable server and port, or failed connect returns early, leaving the
    // design unpatched.
    val ms = StandalonePing.tcpConnectMs(sp.first, sp.second).getOrNull() ?: return
    // Keyed by the original, not uppercased, name.
    val m = mapOf(proxyName to ms.toInt())
    design.patchStandalonePingResults(profile.uuid, m)
}
