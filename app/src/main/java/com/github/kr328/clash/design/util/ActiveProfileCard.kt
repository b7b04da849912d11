/*
 * Paints the home page's active profile card: the profile's name, the desync lines under it, and
 * the quick actions that apply to it (update for an imported remote or desync-only profile,
 * support when a support link is known).
 */
package com.github.kr328.clash.design.util

import android.view.View
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.service.model.Profile

/** Shows [profile] (null: none) on the active profile card of [design]. */
fun renderActiveProfileCard(design: MainDesign, profile: Profile?) {
    val binding = design.binding
    binding.profileName = profile?.name

    val meta = listOfNotNull(design.desyncStatusLine, design.desyncOverlayLine).joinToString("\n")
    binding.mainActiveProfileMeta.text = meta
    binding.mainActiveProfileMeta.visibility = if (meta.isEmpty()) View.GONE else View.VISIBLE

    val updatable = profile != null && profile.imported &&
        (profile.type != Profile.Type.File || profile.isDesyncOnly())
    binding.mainActiveProfileUpdate.visibility = if (updatable) View.VISIBLE else View.GONE

    val supported = !design.activeAnnouncementSupportUrl.isNullOrBlank() || design.uiStore.supportUrl.isNotBlank()
    binding.mainActiveProfileSupport.visibility = if (profile != null && supported) View.VISIBLE else View.GONE
}
