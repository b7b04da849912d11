/*
 * Serializable snapshot of proxy and route statuses; either list left absent when decoding becomes
 * empty.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DesyncStatus(
    val proxies: List<DesyncProxyStatus> = emptyList(),
    val routes: List<DesyncRouteStatus> = emptyList(),
)
