/*
 * Reads a stored profile's proxy-group preview through the given manager, by UUID.
 */
package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

internal suspend fun MainDashboard.fetchOfflinePreviewByProfile(
    manager: IProfileManager,
    uuid: UUID,
) = manager.readProxyGroupsPreview(uuid)
