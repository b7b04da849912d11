/*
 * Runs closeAllConnections on the manager and returns its result as an Int.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.closeAllConnectionsCount(): Int = closeAllConnections()
