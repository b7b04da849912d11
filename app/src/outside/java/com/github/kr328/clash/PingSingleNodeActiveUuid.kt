package com.github.kr328.clash

import com.github.kr328.clash.service.remote.IProfileManager

/** Uuid of the active profile, or null when no profile is active. */
internal class PingSingleNodeActiveUuid {
    /**
     * Suspends on the profile service call; a missing active profile yields null rather than
     * throwing.
     */
    suspend operator fun invoke(p: IProfileManager) = p.queryActive()?.uuid
}
