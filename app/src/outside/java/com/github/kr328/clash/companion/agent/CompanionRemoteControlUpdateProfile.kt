/*
 * Refreshes URL-backed profiles, either one profile chosen by id or every imported profile when no
 * id is given. Each profile is retried on transient errors, and each failure is logged. A single
 * exception is thrown only after all targets have been tried.
 */
package com.github.kr328.clash.companion.agent

import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.util.ImportRetry

class CompanionRemoteControl {

    // ---- profiles --------------------------------------------------------

    suspend fun updateProfile(id: String?) {
        // A null id selects only imported Url profiles and silently skips other types, whereas an
        // explicit id that is not a Url profile is refused.
        val targets = if (id == null) {
            withProfile { it.updateProfileTargets() }.filter { it.imported && it.type == Profile.Type.Url }
        } else {
            val profile = profileById(id)
            if (profile.type != Profile.Type.Url) {
                throw CompanionHooks.Refused("profile $id has no update URL")
            }
            listOf(profile)
        }

        var firstFailure: Exception? = null
        for (profile in targets) {
            try {
                // Each profile gets its own retry wrapper, and failures are caught so that later
                // profiles still run.
                ImportRetry.withTransientRetry { withProfile { it.update(profile.uuid) } }
            } catch (e: Exception) {
                firstFailure = e
                Log.w("Companion: update of ${profile.uuid} failed: ${e.message}")
            }
        }
        // Any failed profile fails the whole pass, reported with the most recent error.
        if (firstFailure != null) {
            throw Exception("subscription update failed: ${firstFailure.message}", firstFailure)
        }
    }
}
