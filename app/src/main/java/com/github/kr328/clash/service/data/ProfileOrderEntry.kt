/*
 * A profile's UUID with its position in the profile list, as read from the imported table.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

data class ProfileOrderEntry(
    val uuid: UUID,
    val order: Long,
)
