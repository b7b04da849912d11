/*
 * Holds one profile's id, name, type, update time and optional usage.
 */
package com.github.kr328.clash.companion.protocol

data class ProfileInfo(
    val id: String,
    val name: String,
    val type: String,
    val updatedAt: Long,
    val usage: Usage?
)
