package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Callable wrapper returning the active profile before metadata sync.
 */
class MainSubscriptionMetaSyncSubscriptionMetadataActiveQuery {
    suspend operator fun invoke(manager: IProfileManager) = manager.queryActive()
}
