/*
 * Plain record of a stored profile: its UUID, name, type, source, interval, usage and expiry
 * Longs, creation time, order and two optional strings.
 */
package com.github.kr328.clash.service.data

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

data class Imported(
    @JvmField val uuid: UUID,
    @JvmField val name: String,
    @JvmField val type: Profile.Type,
    @JvmField val source: String,
    @JvmField val interval: Long,
    @JvmField val upload: Long,
    @JvmField val download: Long,
    @JvmField val total: Long,
    @JvmField val expire: Long,
    @JvmField val createdAt: Long,
    @JvmField val profileOrder: Long,
    @JvmField val ageSecretKey: String?,
    @JvmField val desyncSettings: String?,
)
