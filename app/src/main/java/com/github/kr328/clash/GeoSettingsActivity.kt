/*
 * The geo settings screen: GeoSettingsDesign edits the engine's persisted override (unified delay,
 * geodata mode, TCP concurrent), which is written back when the screen is left.
 */
package com.github.kr328.clash

import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.design.GeoSettingsDesign
import com.github.kr328.clash.util.withClash
import kotlinx.coroutines.isActive

class GeoSettingsActivity : BaseActivity<GeoSettingsDesign>() {
    override suspend fun main() {
        val configuration = withClash { queryOverride(Clash.OverrideSlot.Persist) }
        defer {
            withClash { patchOverride(Clash.OverrideSlot.Persist, configuration) }
        }

        val design = GeoSettingsDesign(this, configuration)
        setContentDesign(design)

        while (isActive) {
            when (design.requests.receive()) {
                // No screen for choosing the geo data source is part of the app.
                GeoSettingsDesign.Request.StartGeoDataSource -> Unit
            }
        }
    }
}
