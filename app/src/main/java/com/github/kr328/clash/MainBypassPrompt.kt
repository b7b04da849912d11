package com.github.kr328.clash

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.service.model.AccessControlMode
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.BypassPreset
import com.github.kr328.clash.util.BypassPresets
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

class MainBypassPrompt(private val activity: MainActivity) {
    /**
     * Offers a bypass preset: the operator-recommended one for the active
     * profile first, otherwise the best installed preset. Returns whether the start may go on:
     * true when nothing was offered, otherwise the answered prompt's result.
     */
    internal suspend fun maybePromptRuBypass(): Boolean {
        val service = ServiceStore(activity)

        val operator = withContext(Dispatchers.IO) {
            operatorRecommendedPreset(service)
        }
        if (operator != null) {
            // When an operator preset applies, no installed preset is offered in the same call,
            // whatever the answer.
            return promptBypassPreset(service, operator, true)
        }

        // Only offered while the user has no access-control packages of their own.
        val best = withContext(Dispatchers.IO) {
            if (service.accessControlPackages.isNotEmpty()) null
            else BypassPresets.bestInstalled(activity.packageManager, activity)
        } ?: return true

        return promptBypassPreset(service, best.first, false)
    }

    private suspend fun operatorRecommendedPreset(service: ServiceStore): BypassPreset? {
        // Any failure to read the active profile, or having none, means no operator offer, and the
        // flow falls back to installed presets.
        val active = runCatching { withProfile { queryActive() } }.getOrNull() ?: return null
        val preset = BypassPresets.operatorRecommended(active) ?: return null
        // The offer is skipped only when the stored marker for this profile equals the preset's
        // marker, so a preset with a different marker is offered again for the same profile.
        if (service.subscriptionBypassPresetOfferedFor(active.uuid) == preset.promptSeenMarker) return null
        return preset
    }

    /**
     * Shows the preset dialog and suspends until it is answered. Accepting
     * adds the preset's installed apps to the exclude set and switches to
     * deny-selected mode; the number of added apps is reported in a toast.
     */
    private suspend fun promptBypassPreset(
        service: ServiceStore,
        preset: BypassPreset,
        fromOperator: Boolean,
    ): Boolean {
        // Records the answer against the active profile so the offer is not repeated for it.
        suspend fun markAnswered(@Suppress("UNUSED_PARAMETER") accepted: Boolean) {
            val marker = preset.promptSeenMarker
            withContext(Dispatchers.IO) {
                // The active profile is read again when the dialog is answered, so the marker is
                // stored against whichever profile is active at that moment.
                val profile = runCatching { withProfile { queryActive() } }.getOrNull()
                if (profile != null) {
                    service.setSubscriptionBypassPresetOfferedFor(profile.uuid, marker)
                }
            }
        }

        return suspendCancellableCoroutine { cont ->
            val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.bypass_preset_dialog_title)
                .setMessage(R.string.bypass_preset_dialog_message)
                .setCancelable(false)
                .setPositiveButton(R.string.operator_accept) { di, _ ->
                    di.dismiss()
                    activity.launch {
                        // Touches PackageManager and the store, so it runs off the main thread.
                        val count = withContext(Dispatchers.IO) {
                            val pm = activity.packageManager
                            val merged = service.accessControlPackages.toMutableSet()
                            val before = merged.size
                            // Adding to a set drops packages already excluded, so the count is
                            // only the new ones. With 3 excluded and a preset of 3 installed apps,
                            // one of them already excluded, the set grows to 5 and the toast
                            // reports 2.
                            merged.addAll(preset.installed(pm))
                            service.accessControlPackages = merged
                            service.accessControlMode = AccessControlMode.DenySelected
                            // This flag is set only on acceptance. Declining leaves it unchanged.
                            service.bypassPresetSeeded = true
                            merged.size - before
                        }
                        markAnswered(true)
                        if (count > 0) {
                            Toast.makeText(
                                activity,
                                activity.getString(R.string.bypass_preset_seeded, count),
                                Toast.LENGTH_SHORT,
                            ).show()
                        }
                        // The coroutine may already be cancelled by the time the launched work
                        // finishes, and resuming it then is skipped.
                        if (cont.isActive) cont.resume(true)
                    }
                }
                .setNegativeButton(R.string.operator_decline) { di, _ ->
                    di.dismiss()
                    activity.launch {
                        markAnswered(false)
                        if (cont.isActive) cont.resume(true)
                    }
                }
                .show()

            // If the awaiting coroutine is cancelled, the dialog is dismissed so it does not
            // outlive it. Dismiss errors are ignored.
            cont.invokeOnCancellation {
                runCatching { dialog.dismiss() }
            }
        }
    }
}
