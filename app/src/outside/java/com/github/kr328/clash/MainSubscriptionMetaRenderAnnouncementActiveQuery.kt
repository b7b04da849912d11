package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

/**
 * Callable wrapper returning the active profile for rendering the announcement.
 */
class MainSubscriptionMetaRenderAnnouncementActiveQuery {
    suspend operator fun invoke(manager: IProfileManager) = manager.queryActive()
}
