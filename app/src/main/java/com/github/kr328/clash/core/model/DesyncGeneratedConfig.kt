/*
 * Serializable result carrying generated YAML and an error message, each null when absent.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DesyncGeneratedConfig(
    val yaml: String? = null,
    val error: String? = null,
)
