/*
 * Redraws the profiles section only while it is current, with a count title, profile rows, and an
 * optional update-all action.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.design.CompanionRemoteDesign.Request
import com.github.kr328.clash.design.model.RemoteProfileRow
import com.github.kr328.clash.design.model.RemoteSection
import com.nemu.clashfest.clash.alpha.R

class SetProfilesAction(
    private val design: CompanionRemoteDesign,
    private val rows: List<RemoteProfileRow>,
) : () -> Unit {
    override fun invoke() = with(design) {
        if (currentSection != RemoteSection.Profiles) return@with
        val updatable = rows.count { it.updatable }
        // The update-all action appears only when updates are allowed and at least one row is
        // updatable. For example, three rows with none updatable show the title with no action.
        sectionBar(
            title = context.getString(R.string.remote_profiles_count, rows.size),
            action = if (canUpdateProfiles && updatable > 0)
                context.getString(R.string.remote_update_all) else null,
        ) {
            // Sends `UpdateProfile(null)` from the update-all action; as in the dialog, the result
            // of `trySend` is ignored.
            requests.trySend(Request.UpdateProfile(null))
        }
        fillRows(rows, R.string.remote_profiles_empty, bindProfileRow())
    }
}
