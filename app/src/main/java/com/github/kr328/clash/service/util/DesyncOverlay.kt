/*
 * A subscription profile's desync overlay: whether the user turned it on and the settings it adds
 * on top of the subscription's config, and the settings that apply under the operator's policy.
 */
package com.github.kr328.clash.service.util

import android.content.Context
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.service.model.DesyncProfileSettings
import com.github.kr328.clash.service.store.ServiceStore
import kotlinx.serialization.Serializable
import java.util.UUID

/** The overlay as the user saved it: [enabled] and the [settings] to add. */
@Serializable
data class DesyncOverlay(
    val enabled: Boolean = false,
    val settings: DesyncProfileSettings = DesyncProfileSettings(),
)

/** Operator policy values: the subscription sets none, allows desync, or disables it. */
const val DESYNC_OPERATOR_NONE = 0
const val DESYNC_OPERATOR_ALLOW = 1
const val DESYNC_OPERATOR_DISABLED = 3

/**
 * The desync policy the subscription of profile [uuid] sent in its headers (stored by the
 * subscription refresh): [DESYNC_OPERATOR_DISABLED] for "deny", [DESYNC_OPERATOR_NONE] when it
 * sent none, otherwise [DESYNC_OPERATOR_ALLOW].
 */
fun operatorFor(context: Context, uuid: UUID): Int {
    val policy = ServiceStore(context).rawPrefs.getString("subscription_desync_policy_$uuid", null)
        ?.trim()?.lowercase()
    return when {
        policy.isNullOrEmpty() -> DESYNC_OPERATOR_NONE
        policy == "deny" -> DESYNC_OPERATOR_DISABLED
        else -> DESYNC_OPERATOR_ALLOW
    }
}

/**
 * The settings to compose into the profile, or null when the overlay is off or the operator
 * policy [operator] disables desync.
 */
fun effective(overlay: DesyncOverlay, operator: Int): DesyncProfileSettings? {
    if (operator == DESYNC_OPERATOR_DISABLED || !overlay.enabled) return null
    return overlay.settings
}

/**
 * The runner of the desync overlay of profile [uuid]: the engine adds the [effective] settings to
 * the config; an overlay that is off or disabled by the operator leaves it unchanged, and an
 * engine failure throws with its message.
 */
fun runnerFor(context: Context, uuid: UUID): ConfigComposer.DesyncRunner {
    val operator = operatorFor(context, uuid)
    return ConfigComposer.DesyncRunner { config, overlay ->
        val settings = effective(overlay, operator) ?: return@DesyncRunner config
        val result = Clash.composeDesyncOverlay(config, settings.toRequest())
        result.yaml?.takeIf { it.isNotBlank() } ?: throw IllegalStateException(result.error ?: "desync could not be added")
    }
}
