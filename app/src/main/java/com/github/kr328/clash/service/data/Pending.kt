/*
 * Carries the same fields as Imported, but with defaults: createdAt is read from the clock when
 * the object is built, profileOrder copies createdAt, and both optional strings start as null.
 */
package com.github.kr328.clash.service.data

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

data class Pending(
    @JvmField val uuid: UUID,
    @JvmField val name: String,
    @JvmField val type: Profile.Type,
    @JvmField val source: String,
    @JvmField val interval: Long,
    @JvmField val upload: Long,
    @JvmField val download: Long,
    @JvmField val total: Long,
    @JvmField val expire: Long,
    @JvmField val createdAt: Long = System.currentTimeMillis(),
    // New profiles are ordered by their creation time
    @JvmField val profileOrder: Long = createdAt,
    @JvmField val ageSecretKey: String? = null,
    @JvmField val desyncSettings: String? = null,
)
