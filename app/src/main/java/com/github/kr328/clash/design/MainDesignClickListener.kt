/*
 * Turns taps on the main screen's controls into MainDesign actions, with one listener class
 * serving many views. Each instance fixes an integer classId when it is built, and onClick
 * branches on it. A branch either switches the main tab, invokes a nullable callback, sends a
 * request through one of the design's channels, or builds a sort popup. All state is read from
 * MainDesign and its uiStore at click time, not captured when the listener is created.
 */
package com.github.kr328.clash.design

import android.view.Menu
import android.view.View
import android.widget.PopupMenu
import com.github.kr328.clash.design.model.ProfileSortMode
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R

/**
 * classId picks the action: 0–4 select a main tab, and 5–9 each map to one of the branches below.
 * Any other value, such as 10 or -1, falls to the update-all request.
 */
internal class MainDesignClickListener(
    private val design: MainDesign,
    private val classId: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
                when (classId) {
        0 -> design.selectMainTab(MainDesign.MainTab.Home)
        1 -> design.selectMainTab(MainDesign.MainTab.Profiles)
        2 -> design.selectMainTab(MainDesign.MainTab.Routing)
        3 -> design.selectMainTab(MainDesign.MainTab.Operator)
        4 -> design.selectMainTab(MainDesign.MainTab.Settings)
        // When onUpdateBadgeTap is null, the tap does nothing.
        5 -> design.onUpdateBadgeTap?.invoke()
        6 -> {
                // Force-update only imported profiles that are remote or desync-only.
                val profile = design.activeProfileForQuickActions
                if (profile != null && profile.imported &&
                    (profile.type != Profile.Type.File || profile.isDesyncOnly())
                ) {
                    // trySend never suspends the click handler. If the channel cannot take the
                    // profile right now, the request is dropped.
                    design.profileForceUpdateRequests.trySend(profile)
                }
            }
        7 -> {
                // Announcement support URL wins over the stored support URL.
                val url = design.activeAnnouncementSupportUrl?.takeIf { it.isNotBlank() }
                    ?: design.uiStore.supportUrl.takeIf { it.isNotBlank() }
                // A support URL that is null or blank in both sources means the tap does nothing.
                if (url != null) {
                    val onOpenUrl = design.activeAnnouncementOnOpenUrl
                    if (onOpenUrl != null) {
                        onOpenUrl.invoke(url)
                    } else {
                        // This fallback callback gets no URL, so it only runs when there is no
                        // URL-taking handler.
                        design.activeAnnouncementOnSupport?.invoke()
                    }
                }
            }
        8 -> design.request(MainDesign.Request.ToggleStatus)
        9 -> {
                val popup = PopupMenu(design.context, view)
                // Each item's id and order equal its index in entries, so an item id can be looked
                // up in the same modes array that is handed to the menu listener.
                val modes = ProfileSortMode.entries.toTypedArray()
                modes.forEachIndexed { index, mode ->
                    popup.menu.add(Menu.NONE, index, index, design.context.getString(when (mode) {
                        ProfileSortMode.Manual -> R.string.profiles_sort_manual
                        ProfileSortMode.ActiveFirst -> R.string.profiles_sort_active_first
                        ProfileSortMode.Name -> R.string.profiles_sort_name
                        ProfileSortMode.LastUpdated -> R.string.profiles_sort_last_updated
                    })).also { it.isCheckable = true }
                }
                // The ordinal matches the item index because the items were added in entries
                // order. Only the stored mode's item ends up checked.
                val currentIndex = design.uiStore.profileSortMode.ordinal
                for (i in 0 until popup.menu.size()) {
                    popup.menu.getItem(i).isChecked = (i == currentIndex)
                }
                popup.setOnMenuItemClickListener(MainDesignSortMenuListener(design, modes))
                popup.show()
            }
        else -> design.profileUpdateAllRequests.trySend(Unit)
    }
        return
    }

}
