/*
 * Reads a stored profile's per-proxy transport details by UUID through the given manager.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

internal suspend fun MainDashboard.fetchTransportInfoByProfile(manager: IProfileManager, uuid: UUID) =
    manager.readProxyTransports(uuid)
