/*
 * Passes a connection id string straight to closeConnection and returns its result.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IClashManager

internal suspend fun IClashManager.closeConnectionById(id: String) = closeConnection(id)
