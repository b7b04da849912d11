/*
 * The override settings screen: OverrideSettingsDesign edits the engine's persisted override,
 * which is written back when the screen is left; the reset clears the whole override after the
 * user confirms, and the screen closes.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.OverrideSettingsDesign
import com.github.kr328.clash.util.withClash
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class OverrideSettingsActivity : BaseActivity<OverrideSettingsDesign>() {
    override suspend fun main() {
        val configuration = withClash { queryOverride(Clash.OverrideSlot.Persist) }
        // Set when the override was cleared, so leaving does not write the edited copy back.
        var cleared = false
        defer {
            if (!cleared) withClash { patchOverride(Clash.OverrideSlot.Persist, configuration) }
        }

        val design = OverrideSettingsDesign(this, configuration)
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                OverrideSettingsDesign.Request.ResetOverride ->
                    MaterialAlertDialogBuilder(this)
                        .setTitle(R.string.reset_override_settings)
                        .setMessage(R.string.reset_override_settings_message)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            launch {
                                withClash { clearOverride(Clash.OverrideSlot.Persist) }
                                cleared = true
                                finish()
                            }
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        }
    }
}
