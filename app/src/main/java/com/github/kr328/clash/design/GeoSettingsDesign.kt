/*
 * Builds a settings screen where the user can open the geo data source screen and set three
 * tri-state configuration flags. The constructor inflates the common settings layout, takes the
 * title from the activity, and adds a preference screen whose lists are bound to properties of the
 * given ConfigurationOverride. The data source entry does nothing itself; a tap only emits a
 * request on the design's request channel.
 */
package com.github.kr328.clash.design

import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.GeoSettingsActivity
import com.github.kr328.clash.core.model.ConfigurationOverride
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBinding
import com.github.kr328.clash.design.preference.clickable
import com.github.kr328.clash.design.preference.preferenceScreen
import com.github.kr328.clash.design.preference.selectableList
import com.github.kr328.clash.design.preference.tips
import com.github.kr328.clash.design.util.root
import com.nemu.clashfest.clash.alpha.R

class GeoSettingsDesign : Design<GeoSettingsDesign.Request> {

    val binding: DesignSettingsCommonBinding

    enum class Request {
        StartGeoDataSource
    }

    constructor(
        activity: GeoSettingsActivity,
        overrides: ConfigurationOverride,
    ) : super(activity) {
        // The view is inflated with attachToRoot false, so it is not placed in activity.root here;
        // the design hands it out through root.
        binding = DesignSettingsCommonBinding
            .inflate(LayoutInflater.from(activity), activity.root, false)
            .also { it.surface = surface }

        binding.header.screenTitle.text = activity.title?.toString() ?: ""

        // null leaves the setting unmodified
        val valueStates = arrayOf<Boolean?>(null, true, false)
        // This array lines up with valueStates by index: 0 (null) shows dont_modify, 1 shows
        // enabled and 2 shows disabled.
        val valueStrings = arrayOf(R.string.dont_modify, R.string.enabled, R.string.disabled)

        binding.content.addView(
            preferenceScreen(activity) {
                tips(R.string.features_intro)
                clickable(
                    R.string.geo_data_source,
                    R.drawable.ic_baseline_language,
                    R.string.geo_data_source_summary,
                ) {
                    clicked {
                        // trySend returns without suspending, so the click handler never blocks, but a
                        // request the channel cannot accept is not delivered.
                        requests.trySend(Request.StartGeoDataSource)
                    }
                }
                // All three lists share the same value and label arrays, so each flag offers the
                // same three choices.
                selectableList(
                    value = overrides::unifiedDelay,
                    values = valueStates,
                    valuesText = valueStrings,
                    title = R.string.unified_delay,
                )
                selectableList(
                    value = overrides::geodataMode,
                    values = valueStates,
                    valuesText = valueStrings,
                    title = R.string.geodata_mode,
                )
                selectableList(
                    value = overrides::tcpConcurrent,
                    values = valueStates,
                    valuesText = valueStrings,
                    title = R.string.tcp_concurrent,
                )
            }.root
        )
    }

    override val root: View
        get() = binding.root
}
