/*
 * The request history as the service hands it to the app: every entry it holds, oldest first.
 */
package com.github.kr328.clash.service.model

import kotlinx.serialization.Serializable

@Serializable
data class RequestHistorySnapshot(
    val entries: List<RequestHistoryEntry> = emptyList(),
)
