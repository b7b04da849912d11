/*
 * Applies a new profile list to the main screen. It updates the home preview adapter with the
 * active profiles, the tab adapter with all profiles sorted, and the quick-action profile and its
 * card. Expanded-uuid sets are pruned before each adapter is told which rows to expand. On
 * television devices it may also schedule the speed-test prompt once profiles exist.
 */
package com.github.kr328.clash.design

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.design.util.patchDataSet
import com.github.kr328.clash.design.util.renderActiveProfileCard
import com.github.kr328.clash.service.model.Profile

class PatchProfiles(
    private val design: MainDesign,
    private val profiles: List<Profile>,
) {
    suspend operator fun invoke() {
        design.binding.hasProfiles = profiles.isNotEmpty()
        if (profiles.isNotEmpty() && design.context.isTelevision()) {
            // Flushes pending data-binding work now rather than at the next frame, so the
            // visibility check below sees the current bound state.
            design.binding.executePendingBindings()
            val s = design.binding
            if (s.mainHomeActiveContent.visibility == View.VISIBLE) {
                val f = s.root.findFocus()
                // The prompt is posted only when focus is absent, on the empty-list add button, or
                // on a container such as a list, the home page or the pager, so focus on a
                // specific control is left alone.
                if (f == null || f === s.mainEmptyAddButton ||
                    (f is ViewGroup && (f is RecyclerView ||
                            f === s.mainHomePage || f === s.mainPager))
                ) {
                    s.mainPowerCard.post { design.tvPresentSpeedTestPrompt() }
                }
            }
        }
        val activeProfiles = profiles.filter { it.active }
        // Preview the active profiles, or only the first one when none is active
        val previewSingle =
            if (activeProfiles.isEmpty()) profiles.take(1) else activeProfiles
        // Picks the first active profile, else the first profile, else null: for [A inactive, B
        // active] it picks B, and for [A, C] with none active it picks A.
        design.activeProfileForQuickActions = profiles.firstOrNull { it.active } ?: profiles.firstOrNull()
        renderActiveProfileCard(design, design.activeProfileForQuickActions)
        // Drops expanded uuids that are no longer previewed, so stale entries never reach
        // setExpandedUuids.
        design.expandedProfileUuids.retainAll(previewSingle.map { it.uuid }.toSet())
        design.profileAdapter.patchDataSet(
            data = design.profileAdapter::profiles,
            values = previewSingle,
            key = { it.uuid },
        )
        design.profileAdapter.expandedUuids = design.expandedProfileUuids.toSet()
        design.tabProfilesAll = profiles
        val importedUuids = profiles.map { it.uuid }.toSet()
        val enabledUuids = activeProfiles.map { it.uuid }.toSet()
        // Because enabledUuids is a subset of importedUuids, this keeps only uuids of profiles
        // that are both present and active.
        design.tabExpandedProfileUuids.removeAll { it !in importedUuids || it !in enabledUuids }
        design.tabProfileAdapter.patchDataSet(
            data = design.tabProfileAdapter::profiles,
            values = design.sortTabProfiles(profiles),
            key = { it.uuid },
        )
        design.tabProfileAdapter.expandedUuids = design.tabExpandedProfileUuids.toSet()
        with(design.binding) {
            profilesTabList.visibility =
                if (profiles.isEmpty()) View.GONE else View.VISIBLE
            profilesTabEmpty.visibility =
                if (profiles.isEmpty()) View.VISIBLE else View.GONE
            // The update action appears only if at least one imported profile is not a File type.
            profilesTabUpdate.visibility =
                if (profiles.any { it.imported && it.type != Profile.Type.File }) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }
    }
}
