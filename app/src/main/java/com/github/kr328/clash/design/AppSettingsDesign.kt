/*
 * The app settings screen: behaviour (auto restart, update before connecting), interface
 * (language, launcher icon, recents, experimental screens) and service (traffic in the
 * notification, external control), built by AppSettingsScreenBuilder. Changing the language asks
 * the activity to apply it.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.AppSettingsActivity
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.service.store.ServiceStore

class AppSettingsDesign(
    activity: AppSettingsActivity,
    uiStore: UiStore,
    serviceStore: ServiceStore,
) : Design<AppSettingsDesign.Request>(activity) {
    /** What the screen asks the activity for. */
    enum class Request {
        ApplyLanguage, ReCreateAllActivities
    }

    /** The screen's views; the preferences sit in [DesignSettingsCommonBinding.content]. */
    val binding: DesignSettingsCommonBinding = DesignSettingsCommonBinding
        .inflate(LayoutInflater.from(activity), activity.root, false)
        .also { it.surface = surface }

    override val root: View
        get() = binding.root

    init {
        binding.header.screenTitle.text = activity.title
        // The experimental rows stay shown after a toggle, and the traffic switch stays usable.
        val builder = AppSettingsScreenBuilder(activity, uiStore, serviceStore, this, visible = true, locked = false)
        binding.content.addView(preferenceScreen(activity) { builder(this) }.root)
    }
}
