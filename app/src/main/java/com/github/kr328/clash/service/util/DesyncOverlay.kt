/*
 * A subscription profile's desync overlay: whether the user turned it on and the settings it adds
 * on top of the subscription's config, and the settings that apply under the operator's policy.
 */
package com.github.kr328.clash.service.util

import com.github.kr328.clash.service.model.DesyncProfileSettings
import kotlinx.serialization.Serializable

/** The overlay as the user saved it: [enabled] and the [settings] to add. */
@Serializable
data class DesyncOverlay(
    val enabled: Boolean = false,
    val settings: DesyncProfileSettings = DesyncProfileSettings(),
)

/** Operator policy value that disables desync for the subscription. */
const val DESYNC_OPERATOR_DISABLED = 3

/**
 * The settings to compose into the profile, or null when the overlay is off or the operator
 * policy [operator] disables desync.
 */
fun effective(overlay: DesyncOverlay, operator: Int): DesyncProfileSettings? {
    if (operator == DESYNC_OPERATOR_DISABLED || !overlay.enabled) return null
    return overlay.settings
}
