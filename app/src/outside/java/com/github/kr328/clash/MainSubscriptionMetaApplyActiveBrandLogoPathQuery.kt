package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager
import java.util.UUID

/**
 * Asks for the brand logo path of one profile, choosing the night or day variant.
 */
class MainSubscriptionMetaApplyActiveBrandLogoPathQuery(
    private val activeUuid: UUID,
    private val nightMode: Boolean,
) {
    suspend operator fun invoke(manager: IProfileManager) = manager.brandLogoPathFor(activeUuid, nightMode)
}
