/*
 * After a profile update succeeds, shows a toast naming the profile. It then reads and clears
 * per-profile notices that the update left in the service's raw preferences, showing one more
 * toast for each notice found. The completion toast needs only a Design, but the notice toasts
 * need a MainDesign. Notices are removed even when no MainDesign is there to show them.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.Design
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import java.util.UUID

internal suspend fun MainActivity.onProfileUpdateCompletedAsync(uuid: UUID) {
    // If the UUID no longer resolves to a profile, the function returns with no toasts and no
    // notices cleared.
    val profileName = withProfile { queryByUUID(uuid)?.name } ?: return
    (design as? Design<*>)?.showToast(
        getString(R.string.toast_profile_updated_complete, profileName),
        ToastDuration.Long,
    ) {}
    // One-shot notices left by the update are consumed and removed.
    val store = ServiceStore(this)
    val rawPrefs = store.rawPrefs
    val updateEngineWarningKey = "update_engine_warning_$uuid"
    if (rawPrefs.getBoolean(updateEngineWarningKey, false)) {
        rawPrefs.edit().remove(updateEngineWarningKey).apply()
        (design as? MainDesign)?.showToast(
            getString(R.string.profiles_update_engine_warning),
            ToastDuration.Long,
        ) {}
    }
    val orphanedRulesKey = "orphaned_rules_$uuid"
    // The key is removed as soon as it is read. Blank lines are dropped: for example, "a\n\nb\n"
    // splits into four parts and filters to two rules, so the toast reports 2.
    val orphanedRules = rawPrefs
        .getString(orphanedRulesKey, null)
        ?.also { rawPrefs.edit().remove(orphanedRulesKey).apply() }
        ?.split("\n")
        ?.filter { it.isNotBlank() }
        .orEmpty()
    if (orphanedRules.isNotEmpty()) {
        (design as? MainDesign)?.showToast(
            getString(R.string.profiles_orphaned_rules_dropped, orphanedRules.size),
            ToastDuration.Long,
        ) {}
    }
    val repairedGroupsKey = "proxy_groups_repaired_$uuid"
    // A missing key reads as 0, and 0 leaves the entry in place with no toast.
    val repairedGroups = rawPrefs.getInt(repairedGroupsKey, 0)
    if (repairedGroups > 0) {
        rawPrefs.edit().remove(repairedGroupsKey).apply()
        (design as? MainDesign)?.showToast(
            getString(R.string.profiles_proxy_groups_repaired, repairedGroups),
            ToastDuration.Long,
        ) {}
    }
}
