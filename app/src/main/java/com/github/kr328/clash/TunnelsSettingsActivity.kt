/*
 * The tunnels screen of the active profile: loads its tunnels, and on Save stores whether the app
 * keeps them across subscription updates, shows the YAML the rows would write and writes it when
 * the user confirms.
 */
package com.github.kr328.clash

import com.github.kr328.clash.design.TunnelsSettingsDesign
import com.github.kr328.clash.design.ui.ToastDuration
import com.github.kr328.clash.service.model.RuleEditorBundle
import com.github.kr328.clash.service.util.TunnelsConfig
import com.github.kr328.clash.util.showYamlPreview
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json

/**
 * Edits the tunnels of the active profile. It finds the profile's uuid, fills the design with the
 * stored tunnel rows and the proxy names from the rule editor bundle, then serves Save requests
 * while the activity's scope is active. Save stores the managed switch, encodes the rows as
 * TunnelsConfig JSON and asks the profile side for a YAML preview, which showYamlPreview shows
 * before the saved toast. With no active profile it shows a toast and returns without a request
 * loop.
 */
class TunnelsSettingsActivity : BaseActivity<TunnelsSettingsDesign>() {
    /**
     * Unknown keys are skipped, so stored JSON with extra fields still decodes.
     */
    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun main() {
        val design = TunnelsSettingsDesign(this)

        val uuid = withProfile { queryActive() }?.uuid
        if (uuid == null) {
            setContentDesign(design)
            design.showToast(R.string.tunnels_no_profile, ToastDuration.Long)
            return
        }
        // Missing or unreadable config JSON gives null here, so the list starts empty instead of
        // failing.
        val config = withProfile { queryTunnelsConfigJson(uuid) }
            ?.let { runCatching { json.decodeFromString(TunnelsConfig.serializer(), it) }.getOrNull() }
        val proxyNames = withProfile { readRuleEditorBundle(uuid) }
            ?.let { runCatching { json.decodeFromString(RuleEditorBundle.serializer(), it) }.getOrNull() }
            ?.proxyNames.orEmpty()
        design.setEntries(config?.entries.orEmpty(), proxyNames)
        design.managedSwitch.isChecked = withProfile { isTunnelsManaged(uuid) }
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                TunnelsSettingsDesign.Request.Save -> {
                    val managed = design.managedSwitch.isChecked
                    // The managed flag is stored before the preview, so it stays saved even when
                    // the preview comes back null.
                    withProfile { setTunnelsManaged(uuid, managed) }
                    // toList snapshots the rows now, so later edits in the design do not change
                    // what this Save previews.
                    val rows = json.encodeToString(TunnelsConfig.serializer(), TunnelsConfig(design.entries.toList()))
                    val preview = withProfile { previewSetTunnels(uuid, rows) }
                    if (preview == null) design.showToast(R.string.tunnels_save_failed, ToastDuration.Long)
                    else showYamlPreview(preview) { design.showToast(R.string.tunnels_saved, ToastDuration.Short) }
                }
            }
        }
    }
}
