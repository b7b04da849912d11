/*
 * Runs the entry picked in a profile's popup menu (menu_profile_home): make it active, update,
 * rename, share or delete it, duplicate it into a new profile's properties, or open one of its
 * screens (configuration, rules, subscription sources, desync settings, config script) for its
 * uuid.
 */
package com.github.kr328.clash

import android.content.Intent
import android.view.MenuItem
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.dialog.requestModelTextInput
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.design.util.ValidatorNotBlank
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch

/** Runs [item] for [profile]; false for an item this menu does not have. */
internal fun MainProfileActions.handlePopupItem(design: MainDesign, profile: Profile, item: MenuItem): Boolean {
    when (item.itemId) {
        R.id.profile_menu_set_active -> activity.launch { ProfileOverflowFetch(this@handlePopupItem, design, profile).run() }
        R.id.profile_menu_duplicate -> activity.launch { ProfileOpenProperties(this@handlePopupItem, profile).run() }
        R.id.profile_menu_view_config ->
            activity.startActivity(ProfileConfigActivity::class.intent.apply { setUUID(profile.uuid) })
        R.id.profile_menu_rules ->
            activity.startActivity(RulesHubActivity::class.intent.apply { setUUID(profile.uuid) })
        R.id.profile_menu_subscription_sources ->
            activity.startActivity(ProxyProvidersEditorActivity::class.intent.apply { setUUID(profile.uuid) })
        R.id.profile_menu_desync_settings ->
            activity.startActivity(DesyncSettingsActivity::class.intent.apply { setUUID(profile.uuid) })
        R.id.profile_menu_config_script ->
            activity.startActivity(ConfigScriptActivity::class.intent.apply { setUUID(profile.uuid) })
        // The dashboard's update path shows the toast when the update completes or fails.
        R.id.profile_menu_update -> design.profileForceUpdateRequests.trySend(profile)
        R.id.profile_menu_rename -> activity.launch { renameProfile(design, profile) }
        R.id.profile_menu_share -> shareProfileLink(profile)
        R.id.profile_menu_delete -> activity.launch { deleteProfile(design, profile) }
        else -> return false
    }
    return true
}

/** Asks for a new name of [profile] and stores it; an unchanged name stores nothing. */
internal suspend fun MainProfileActions.renameProfile(design: MainDesign, profile: Profile) {
    val name = activity.themedContext.requestModelTextInput(
        profile.name,
        activity.getString(R.string.profile_menu_rename),
        activity.getString(R.string.profile_name),
        activity.getString(R.string.profile_name_blank),
        ValidatorNotBlank,
    ).trim()
    if (name == profile.name) return
    withProfile { RenameImportedProfile(profile.uuid, name).run(this) }
    activity.dashboard.fetch(design)
}

/** Deletes [profile] with its files and reloads the dashboard. */
internal suspend fun MainProfileActions.deleteProfile(design: MainDesign, profile: Profile) {
    withProfile { ProfileDeletion(profile).invoke(this) }
    design.showToast(activity.getString(R.string.profile_deleted, profile.name), ToastDuration.Short)
    activity.dashboard.fetch(design)
}

/** Whether [profile] has a subscription link that may be shared: a URL the operator left open. */
internal fun MainProfileActions.canShareProfileLink(profile: Profile): Boolean =
    profile.imported && profile.type == Profile.Type.Url && profile.source.isNotBlank() &&
        !ServiceStore(activity).subscriptionShareLinksLockedFor(profile.uuid)

/** Offers the subscription link of [profile] to the apps that take text. */
internal fun MainProfileActions.shareProfileLink(profile: Profile) {
    if (!canShareProfileLink(profile)) return
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, profile.name)
        .putExtra(Intent.EXTRA_TEXT, profile.source)
    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.profile_menu_share)))
}
