/*
 * Routes a one-argument UI callback to one MainDesign action chosen by classId. Most cases cast
 * the argument and push it onto a MainDesign channel with trySend, which never suspends. Cases 3
 * and 6 instead write the proxy group layout straight into uiStore. Cases 4 and 8 also keep an
 * expanded-profile set and its adapter in step before signalling profileExpandChanged.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

class MainDesignArgumentCallback(
    private val design: MainDesign,
    private val classId: Int,
) : (Any?) -> Unit {
    override fun invoke(p0: Any?) {
        // Each cast throws ClassCastException on a mismatch, so a classId must only be paired with
        // a callback whose argument has the type its case expects.
        when (classId) {
            0 -> design.profileActivateRequests.trySend(p0 as Profile)

            1 -> design.onOpenBrandUrl?.invoke(p0 as String)

            2 -> design.profileActivateRequests.trySend(p0 as Profile)

            3 -> {
                design.uiStore.proxyGroupLayout = p0 as String
            }

            4 -> {
                val profile = p0 as Profile
                // A profile that is not both imported and active is ignored, and no change signal
                // is sent.
                if (profile.imported && profile.active) {
                    // Toggle the profile's expanded state in the tab list.
                    if (!design.tabExpandedProfileUuids.add(profile.uuid)) {
                        design.tabExpandedProfileUuids.remove(profile.uuid)
                    }
                    // toSet hands the adapter a new set, so later edits to the mutable set reach
                    // the adapter only when it is reassigned.
                    design.tabProfileAdapter.expandedUuids = design.tabExpandedProfileUuids.toSet()
                    design.profileExpandChanged.trySend(Unit)
                }
            }

            5 -> {
                val profile = p0 as Profile
                // Local file profiles have nothing to update from.
                if (profile.imported && profile.type != Profile.Type.File) {
                    design.profileForceUpdateRequests.trySend(profile)
                }
            }

            6 -> {
                design.uiStore.proxyGroupLayout = p0 as String
            }

            7 -> design.profilePickerOpened.trySend(p0 as Profile)

            8 -> {
                val profile = p0 as Profile
                if (profile.imported) {
                    // Unlike case 4, this branch only adds a uuid and never collapses one.
                    val noGroups = design.profileAdapter.selection.effectiveGroupsForProfile(profile).isEmpty()
                    val added = design.expandedProfileUuids.add(profile.uuid)
                    design.profileAdapter.expandedUuids = design.expandedProfileUuids.toSet()
                    // The signal fires when the uuid was new or the profile has no effective
                    // groups, so an already expanded profile with groups sends nothing.
                    if (added || noGroups) {
                        design.profileExpandChanged.trySend(Unit)
                    }
                    // The proxy sheet is requested for every imported profile, whether or not the
                    // expansion changed.
                    design.openProxySheetWhenReady(profile, 0)
                }
            }

            else -> design.profileForceUpdateRequests.trySend(p0 as Profile)
        }
    }
}
