package com.github.kr328.clash

import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.TunStackResolver
import com.github.kr328.clash.service.util.importedDir
import java.io.File
import kotlinx.coroutines.CoroutineScope

// Compares the applied TUN stack with the one that would be resolved now;
// yields (applied, resolved) when they differ, null otherwise.
class MainSubscriptionMetaHintTunStackChangeChange(private val owner: MainActivity) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<String, String>? {
        val store = ServiceStore(owner)
        // A blank applied stack means nothing was applied yet, so there is no change to hint at.
        val applied = store.appliedTunStack.takeUnless { it.isBlank() } ?: return null
        val active = store.activeProfile

        val config = if (active != null) {
            // A missing or unreadable config.yaml becomes null instead of failing the comparison.
            runCatching {
                File(owner.importedDir.resolve(active.toString()), "config.yaml").readText()
            }.getOrNull()
        } else {
            null
        }

        // Resolution uses the same inputs as applying would: mode, subscription stack and config
        // text.
        val resolved = TunStackResolver.resolve(
            store.tunStackMode,
            if (active != null) store.subscriptionNetworkStackFor(active) else null,
            config,
        ).takeUnless { it == applied }

        return if (resolved != null) Pair(applied, resolved) else null
    }
}
