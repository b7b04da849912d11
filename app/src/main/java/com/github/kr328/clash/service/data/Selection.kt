/*
 * One saved proxy choice of a profile: in group [proxy] of profile [uuid], [selected] is chosen.
 * A row of the `selections` table, removed with its imported profile.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

data class Selection(
    @JvmField val uuid: UUID,
    @JvmField val proxy: String,
    @JvmField val selected: String,
)
