/*
 * Holds a serializable snapshot of a desync overlay: an optional overlay, an operator string that
 * defaults to "allow", and an active flag that defaults to false.
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.service.util.DesyncOverlay
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Desync overlay state: the overlay to apply, the operator it is combined with,
 * and whether it is active.
 */
@Serializable
data class DesyncOverlayState(
    val overlay: DesyncOverlay? = null,
    val operator: String = "allow",
    val active: Boolean = false,
) {
    companion object {
        internal val json = Json { ignoreUnknownKeys = true }
    }
}
