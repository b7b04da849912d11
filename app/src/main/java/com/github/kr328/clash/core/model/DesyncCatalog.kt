/*
 * Groups desync services, presets and capabilities into one value that kotlinx.serialization can
 * encode and decode.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any field is missing.
 */
@Serializable
data class DesyncCatalog(val services: List<DesyncService>,
                         val presets: DesyncPresetCatalog,
                         val capabilities: DesyncCapabilities)
