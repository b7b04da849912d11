/*
 * The meta feature settings screen: its clear button resets the engine's stored configuration
 * override (the persisted slot) after the user confirms, and the screen closes.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.MetaFeatureSettingsDesign
import com.github.kr328.clash.util.withClash
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MetaFeatureSettingsActivity : BaseActivity<MetaFeatureSettingsDesign>() {
    override suspend fun main() {
        val design = MetaFeatureSettingsDesign(this)
        setContentDesign(design)
        design.binding.header.screenTitle.text = title

        // Requests are taken one at a time; the loop runs until the activity's coroutine scope is
        // cancelled.
        while (isActive) {
            when (design.requests.receive()) {
                // Only the OK button clears anything; cancelling leaves the override untouched,
                // and the loop goes back to waiting for the next request.
                MetaFeatureSettingsDesign.Request.ResetOverride ->
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.reset_override_settings)
                        .setMessage(R.string.reset_override_settings_message)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            launch {
                                // The clear runs through withClash and is awaited in a new
                                // coroutine; if it throws, finish below is not reached and the
                                // screen stays open.
                                withClash { clearOverride(Clash.OverrideSlot.Persist) }
                                // The screen closes only after the persisted slot has been
                                // cleared.
                                finish()
                            }
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        }
    }
}
