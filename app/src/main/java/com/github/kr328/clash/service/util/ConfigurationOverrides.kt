/*
 * Lays the service's security settings over an engine override: how strictly the proxies' TLS is
 * checked, whether default geo database mirrors are seeded, and the REALITY ML-KEM policy. They
 * travel in the override's app section, beside the profile's own keys.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.core.model.RealityMlkemPolicy
import com.github.kr328.clash.service.model.ProxyHardeningMode

/**
 * Writes [hardeningMode] ("strict", "compat" or "off") and [seedDefaultGeoMirrors] into this
 * override's app section, and [realityMlkemPolicy] when one is given (null keeps the override's).
 */
fun ConfigurationOverride.applyTo(
    hardeningMode: ProxyHardeningMode,
    seedDefaultGeoMirrors: Boolean,
    realityMlkemPolicy: RealityMlkemPolicy?,
) {
    app.proxyHardening = hardeningMode.name.lowercase()
    app.seedDefaultGeoMirrors = seedDefaultGeoMirrors
    if (realityMlkemPolicy != null) {
        app.realityMlkem = realityMlkemPolicy
    }
}
