package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/**
 * Reads the brand JSON for the UUID fixed at construction, not the current active one.
 */
class MainSubscriptionMetaApplyActiveBrandJsonQuery(private val activeUuid: UUID) {
    suspend operator fun invoke(manager: IProfileManager) = manager.readBrandJsonFor(activeUuid)
}
