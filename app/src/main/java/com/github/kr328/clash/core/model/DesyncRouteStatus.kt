/*
 * Serializable route status record; every field except name has a default, so input may omit them.
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.Serializable

@Serializable
data class DesyncRouteStatus(
    val name: String,
    val now: String = "",
    val checked: Boolean = false,
    val working: Boolean = false,
    val overlay: Boolean = false
)
