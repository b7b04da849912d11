/*
 * Plain record of a stored profile: its UUID, name, type, source, interval, usage and expiry
 * Longs, creation time, order and two optional strings.
 */
package com.github.kr328.clash.service.data

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

data class Imported(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val upload: Long,
    val download: Long,
    val total: Long,
    val expire: Long,
    val createdAt: Long,
    val profileOrder: Long,
    val ageSecretKey: String?,
    val desyncSettings: String?,
)
