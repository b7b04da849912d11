/*
 * Opens the node picker of a profile at one of its groups, for the server button of a home card.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.Profile

/** Opens the node picker of [profile] showing its group at [groupIndex]. */
fun MainDesign.openProxySheetWhenReady(profile: Profile, groupIndex: Int) {
    profileAdapter.selectedGroupIndex[profile.uuid] = groupIndex
    openNodePicker(profile)
}
