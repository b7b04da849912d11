/*
 * Suspends to fetch proxy selections for the given profile UUID, as a map whose values may be
 * null.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

private suspend fun readOfflineSelections(manager: IProfileManager, uuid: UUID?): Map<String, String?> {
    return manager.queryProxySelections(uuid)
}
