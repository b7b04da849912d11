/*
 * Forwards a profile UUID to readBrandJsonFor and returns whatever that call yields.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

internal suspend fun IProfileManager.readBrandJson(uuid: UUID) = readBrandJsonFor(uuid)
