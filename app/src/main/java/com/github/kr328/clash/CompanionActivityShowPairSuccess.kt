/*
 * After pairing, shows a dialog titled with the agent's name that offers to share the active
 * subscription with that agent. The dialog shows a locked notice, a share prompt, or a notice that
 * there is nothing to share.
 */
package com.github.kr328.clash

import com.github.kr328.clash.companion.controller.ControllerStore.PairedAgent
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withProfile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R

suspend fun CompanionActivity.showPairSuccess(agent: PairedAgent) {

    // A null result means there is no active profile, which leads to the nothing-to-share message.
    val active = withProfile { queryActive() }

    // Only an active URL subscription with a source can be offered for sharing
    val shareable = active?.takeIf { it.type == Profile.Type.Url && it.source.isNotBlank() }
    // The share-link lock is only looked up when a shareable profile exists.
    val locked = shareable != null && ServiceStore(this).subscriptionShareLinksLockedFor(shareable.uuid)
    val target = shareable.takeUnless { locked }

    MaterialAlertDialogBuilder(this)
        .setTitle(getString(R.string.companion_pair_success, agent.name))
        .also { dialog ->
            when {
                // The locked case is checked first, and target is already null then, so sharing is
                // never offered for a locked profile.
                locked -> dialog
                    .setMessage(R.string.remote_share_locked)
                    .setPositiveButton(android.R.string.ok, null)
                target != null -> dialog
                    .setMessage(getString(R.string.companion_share_after_pair, target.name))
                    .setPositiveButton(R.string.companion_action_share) { _, _ ->
                        shareSubscriptionTo(agent, target)
                    }
                    .setNegativeButton(R.string.companion_not_now, null)
                else -> dialog
                    .setMessage(R.string.companion_no_shareable)
                    .setPositiveButton(android.R.string.ok, null)
            }
        }
        .show()
}
