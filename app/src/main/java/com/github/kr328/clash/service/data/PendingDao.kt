/*
 * Access to the `pending` table: new profiles and edits that are not committed yet.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

interface PendingDao {
    /** The pending row of [uuid], or null if there is none. */
    suspend fun queryByUUID(uuid: UUID): Pending?

    /** Every pending row. */
    suspend fun queryAll(): List<Pending>

    /** Adds a row, replacing one with the same UUID. */
    suspend fun insert(pending: Pending)

    /** Rewrites the row with the same UUID. */
    suspend fun update(pending: Pending)

    /** Deletes the row of [uuid]. */
    suspend fun remove(uuid: UUID)

    /** Moves the row of [uuid] to list position [order]. */
    suspend fun setPendingAt(uuid: UUID, order: Long)
}
