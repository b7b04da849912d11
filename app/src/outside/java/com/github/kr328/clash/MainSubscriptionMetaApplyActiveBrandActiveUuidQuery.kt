package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Callable wrapper that asks the profile manager for the active profile.
 */
class MainSubscriptionMetaApplyActiveBrandActiveUuidQuery {
    suspend operator fun invoke(manager: IProfileManager) = manager.queryActive()
}
