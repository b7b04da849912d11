/*
 * Suspends to read the proxy group preview for the profile with the given UUID; a null UUID is
 * passed on as is.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

private suspend fun readOfflinePreview(manager: IProfileManager, uuid: UUID?): OfflineProxyPreview {
    return manager.readProxyGroupsPreview(uuid)
}
