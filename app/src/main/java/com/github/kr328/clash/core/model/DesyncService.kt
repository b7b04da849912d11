/*
 * Serializable record pairing a service id and name with its domain list.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DesyncService(
    val id: String,
    val name: String,
    val domains: List<String>,
)
