/*
 * Returns the manager's queryConnectionsSnapshot result unchanged under an internal suspending
 * name.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.queryRawConnections() = queryConnectionsSnapshot()
