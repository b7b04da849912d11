/*
 * Applies the sort mode picked from a popup menu, re-sorting the full profile list and handing it
 * to the tab adapter.
 */
package com.github.kr328.clash.design

import android.view.MenuItem
import android.widget.PopupMenu
import com.github.kr328.clash.design.model.ProfileSortMode

internal class MainDesignSortMenuListener(
    private val design: MainDesign,
    private val modes: Array<ProfileSortMode>,
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Menu item ids index into modes; an id outside the array, such as 7 with three modes,
        // falls back to Manual.
        design.uiStore.profileSortMode = modes.getOrElse(item.itemId) { ProfileSortMode.Manual }
        val list = design.sortTabProfiles(design.tabProfilesAll)
        design.tabProfileAdapter.profiles = list
        design.tabProfileAdapter.notifyDataSetChanged()
        return true
    }
}
