/*
 * Runs the entry picked in a profile's popup menu (menu_profile_home): make it active, duplicate
 * it into a new profile's properties, or open one of its screens (configuration, rules,
 * subscription sources, desync settings, config script) for its uuid.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.Intent
import android.view.MenuItem
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch

/** Runs [item] for [profile]; false for an item this menu does not have. */
internal fun MainProfileActions.handlePopupItem(design: MainDesign, profile: Profile, item: MenuItem): Boolean {
    // These screens are named by class: they are not part of the build yet.
    fun open(className: String) {
        activity.startActivity(Intent().setComponent(ComponentName(activity, className)).apply { setUUID(profile.uuid) })
    }
    when (item.itemId) {
        R.id.profile_menu_set_active -> activity.launch { ProfileOverflowFetch(this@handlePopupItem, design, profile).run() }
        R.id.profile_menu_duplicate -> activity.launch { ProfileOpenProperties(this@handlePopupItem, profile).run() }
        R.id.profile_menu_view_config ->
            activity.startActivity(ProfileConfigActivity::class.intent.apply { setUUID(profile.uuid) })
        R.id.profile_menu_rules ->
            activity.startActivity(RulesHubActivity::class.intent.apply { setUUID(profile.uuid) })
        R.id.profile_menu_subscription_sources -> open("com.github.kr328.clash.ProxyProvidersEditorActivity")
        R.id.profile_menu_desync_settings -> open("com.github.kr328.clash.DesyncSettingsActivity")
        R.id.profile_menu_config_script -> open("com.github.kr328.clash.ConfigScriptActivity")
        else -> return false
    }
    return true
}
