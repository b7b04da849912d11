/*
 * Carries the same fields as Imported, but with defaults: createdAt is read from the clock when
 * the object is built, profileOrder copies createdAt, and both optional strings start as null.
 */
package com.github.kr328.clash.service.data

import com.github.kr328.clash.service.model.Profile
import java.util.UUID

data class Pending(
    val uuid: UUID,
    val name: String,
    val type: Profile.Type,
    val source: String,
    val interval: Long,
    val upload: Long,
    val download: Long,
    val total: Long,
    val expire: Long,
    val createdAt: Long = System.currentTimeMillis(),
    // New profiles are ordered by their creation time
    val profileOrder: Long = createdAt,
    val ageSecretKey: String? = null,
    val desyncSettings: String? = null,
)
