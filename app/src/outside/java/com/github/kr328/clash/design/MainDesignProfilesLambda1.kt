/*
 * Sends single-argument callbacks from the profile list on to MainDesign, and classId picks the
 * action: activating a profile, opening a brand link, storing the proxy group layout, expanding a
 * profile, forcing an update, or reporting that a picker opened. Each branch casts its argument to
 * the type it expects and returns Unit, so an argument of the wrong type throws
 * ClassCastException. Most actions go out as requests on MainDesign channels. The expand branches
 * also change the shared expanded-uuid sets and push copies of them to the adapters.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

internal class MainDesignProfilesLambda1(
    private val design: MainDesign,
    private val classId: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (classId) {
        0 -> {
            val p = p1 as Profile
            design.profileActivateRequests.trySend(p)
            Unit
        }
        1 -> {
            val url = p1 as String
            // onOpenBrandUrl is nullable; when no handler is set, the URL is ignored.
            design.onOpenBrandUrl?.invoke(url)
            Unit
        }
        2 -> {
            val p = p1 as Profile
            design.profileActivateRequests.trySend(p)
            Unit
        }
        3 -> {
            val mode = p1 as String
            design.uiStore.proxyGroupLayout = mode; Unit
        }
        4 -> {
            val p = p1 as Profile
            // Only a profile that is both imported and active toggles; any other profile leaves
            // everything unchanged.
            if (p.imported && p.active) {
                // add returns false when the uuid is already present, and the remove below then
                // makes a second tap collapse the profile.
                val nowExpanded = design.tabExpandedProfileUuids.add(p.uuid)
                if (!nowExpanded) design.tabExpandedProfileUuids.remove(p.uuid)
                // The adapter gets a copy of the set, so later changes to tabExpandedProfileUuids
                // reach it only through another call like this one.
                design.tabProfileAdapter.setExpandedUuids(design.tabExpandedProfileUuids.toSet())
                design.profileExpandChanged.trySend(Unit)
            }
            Unit
        }
        5 -> {
            val p = p1 as Profile
            // Profiles of type File are never force-updated here.
            if (p.imported && p.type != Profile.Type.File) design.profileForceUpdateRequests.trySend(p)
            Unit
        }
        6 -> {
            val mode = p1 as String
            design.uiStore.proxyGroupLayout = mode; Unit
        }
        7 -> {
            val p = p1 as Profile
            design.profilePickerOpened.trySend(p)
            Unit
        }
        8 -> {
            val p = p1 as Profile
            if (p.imported) {
                val hadGroups = design.profileAdapter.selection
                    .effectiveGroupsForProfile(p).isNotEmpty()
                // Unlike case 4, this branch only adds the uuid and never removes it, so opening
                // the sheet always leaves the profile expanded.
                val nowExpanded = design.expandedProfileUuids.add(p.uuid)
                design.profileAdapter.setExpandedUuids(design.expandedProfileUuids.toSet())
                // Signal an expand change when the profile was newly
                // expanded or has no groups yet, before opening the sheet.
                if (nowExpanded || !hadGroups) {
                    design.profileExpandChanged.trySend(Unit)
                }
                design.openProxySheetWhenReady(p, 0)
            }
            Unit
        }
        else -> {
            // Any other classId forces an update without the imported and type checks of case 5.
            val p = p1 as Profile
            design.profileForceUpdateRequests.trySend(p)
            Unit
        }
    }
}
