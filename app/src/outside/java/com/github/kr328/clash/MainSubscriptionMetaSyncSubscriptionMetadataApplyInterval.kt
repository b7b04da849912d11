package com.github.kr328.clash

import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.remote.IProfileManager

class MainSubscriptionMetaSyncSubscriptionMetadataApplyInterval(
    private val active: Profile,
    private val ms: Long,
) {
    /**
     * Stores the update interval, in milliseconds, on the profile given at construction.
     */
    suspend operator fun invoke(manager: IProfileManager) {
        manager.applySubscriptionUpdateInterval(active.uuid, ms)
    }
}
