/*
 * Shows a popup menu anchored to the tapped view for one profile, hiding entries that do not fit
 * its state, and sends the chosen item to the profile actions.
 */
package com.github.kr328.clash

import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun MainActivity.showProfileMenuDialog(
    design: MainDesign,
    request: Pair<Profile, View>,
) {
    val (profile, anchor) = request
    // PopupMenu must be built and shown on the main thread, so the coroutine is pinned to
    // Dispatchers.Main.
    launch(Dispatchers.Main) {
        with(profileActions) {
            val popup = PopupMenu(anchor.context, anchor)
            val menu = popup.menu
            popup.menuInflater.inflate(R.menu.menu_profile_home, menu)
            // Set active is offered only for an imported profile that is not already active.
            menu.findItem(R.id.profile_menu_set_active).isVisible =
                profile.imported && !profile.active
            menu.findItem(R.id.profile_menu_subscription_sources).isVisible =
                profile.imported && !profile.isDesyncOnly()
            // Every imported profile gets this entry, titled as plain settings when desync-only
            // and as the overlay otherwise.
            menu.findItem(R.id.profile_menu_desync_settings).apply {
                isVisible = profile.imported
                setTitle(
                    if (profile.isDesyncOnly()) R.string.desync_settings
                    else R.string.desync_overlay_title
                )
            }
            menu.findItem(R.id.profile_menu_rules).isVisible = profile.imported
            menu.findItem(R.id.profile_menu_duplicate).isVisible = profile.imported
            // Update as the card's update button offers it (imported, remote or
            // desync-only), rename for imported profiles, share only a URL the operator has not
            // locked.
            menu.findItem(R.id.profile_menu_update).isVisible =
                profile.imported && (profile.type != Profile.Type.File || profile.isDesyncOnly())
            menu.findItem(R.id.profile_menu_rename).isVisible = profile.imported
            menu.findItem(R.id.profile_menu_share).isVisible = canShareProfileLink(profile)
            // On TV, advanced entries stay hidden unless advanced tools are enabled
            if (isTelevision() &&
                !UiStore(this@showProfileMenuDialog).tvAdvancedTools
            ) {
                // This runs after the per-profile rules, so it hides these entries even for
                // imported profiles.
                listOf(
                    R.id.profile_menu_subscription_sources,
                    R.id.profile_menu_rules,
                    R.id.profile_menu_view_config,
                    R.id.profile_menu_config_script,
                ).forEach { id -> menu.findItem(id).isVisible = false }
            }
            // The handler's result is the listener's return value, which PopupMenu reads as
            // whether the click was handled.
            popup.setOnMenuItemClickListener { item ->
                handlePopupItem(design, profile, item)
            }
            popup.show()
        }
    }
}
