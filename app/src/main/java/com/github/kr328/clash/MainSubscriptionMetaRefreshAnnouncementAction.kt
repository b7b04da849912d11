package com.github.kr328.clash

import com.github.kr328.clash.design.MainDesign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Syncs subscription metadata and, if that succeeded, refreshes the announcement,
// the TUN stack hint and the brand on the main thread.
class MainSubscriptionMetaRefreshAnnouncementAction(
    private val meta: MainSubscriptionMeta,
    private val design: MainDesign,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = runCatching {
            meta.syncSubscriptionMetadata()
        }

        // On sync failure the UI is left untouched and the error is swallowed by runCatching.
        if (result.isSuccess) {
            // These steps touch the design, so they run on the main thread.
            withContext(Dispatchers.Main) {
                meta.renderAnnouncementFromStore(design)
                meta.hintTunStackChange(design)
                meta.applyActiveBrand()
            }
        }
    }
}
