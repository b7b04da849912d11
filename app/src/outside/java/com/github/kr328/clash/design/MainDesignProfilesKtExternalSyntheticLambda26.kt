/*
 * Handles a sort-mode choice from a popup menu. The item id indexes into modes, and the choice is
 * saved in uiStore. The tab list is then re-sorted from tabProfilesAll and fully rebound.
 */
package com.github.kr328.clash.design

import android.view.MenuItem
import android.widget.PopupMenu
import com.github.kr328.clash.design.model.ProfileSortMode

class MainDesignProfilesKtExternalSyntheticLambda26(
    private final val design: MainDesign,
    private final val modes: Array<ProfileSortMode>,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(p0: MenuItem): Boolean {
        // Event handler: update UI preference, then refresh the tab list.
        design.uiStore.profileSortMode = if ((p0.itemId >= 0) && (p0.itemId < modes.size)) {
            modes[p0.itemId]
        } else ProfileSortMode.Manual
        val sorted = design.sortTabProfiles(design.tabProfilesAll)
        design.tabProfileAdapter.profiles = sorted
        design.tabProfileAdapter.notifyDataSetChanged()
        return true
    }
}
