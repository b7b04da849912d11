/*
 * Serializable value pairing a name with provider keys, which default to empty.
 */
package com.github.kr328.clash.service.util

import kotlinx.serialization.Serializable

@Serializable
data class RelayGroup(
    val name: String,
    val providerKeys: List<String> = emptyList()
)
