/*
 * Maps each provider from queryProviders(), which runs inside withClash after requireEngine(), to
 * a ProviderInfo row, turning the enum types into lowercase strings.
 */
package com.github.kr328.clash.companion.protocol

import com.github.kr328.clash.companion.protocol.ProviderInfo
import com.github.kr328.clash.companion.agent.CompanionRemoteControl
import com.github.kr328.clash.core.model.Provider
import com.github.kr328.clash.util.withClash

/** Provider rows for the companion protocol. */
internal suspend fun CompanionRemoteControl.providerInfos(): List<ProviderInfo> {
    requireEngine()
    // updatedAt is divided by 1000, then clamped so negative values become 0; usage is always
    // null.
    return withClash { queryProviders() }.map { p ->
        ProviderInfo(
            name = p.name,
            kind = if (p.type == Provider.Type.Proxy) "proxy" else "rule",
            vehicle = when (p.vehicleType) {
                Provider.VehicleType.HTTP -> "http"
                Provider.VehicleType.File -> "file"
                // Compatible is reported as "file", the same as File.
                Provider.VehicleType.Compatible -> "file"
                Provider.VehicleType.Inline -> "inline"
            },
            count = p.count,
            updatedAt = (p.updatedAt / 1000).coerceAtLeast(0L),
            usage = null,
        )
    }
}
