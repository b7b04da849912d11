/*
 * Access to the `imported` table: profiles that have been fetched and committed.
 */
package com.github.kr328.clash.service.data

import java.util.UUID

interface ImportedDao {
    /** The imported row of [uuid], or null if there is none. */
    suspend fun queryByUUID(uuid: UUID): Imported?

    /** Every imported UUID with its order, in list order. */
    suspend fun queryUuids(): List<ProfileOrderEntry>

    /** Every imported row. */
    suspend fun queryAll(): List<Imported>

    /** Adds a row; fails if the UUID is already imported. Returns the row id. */
    suspend fun insert(imported: Imported): Long

    /** Rewrites the row with the same UUID. */
    suspend fun update(imported: Imported)

    /** Deletes the row of [uuid], and with it its saved selections. */
    suspend fun remove(uuid: UUID)

    /** Moves the row of [uuid] to list position [order]. */
    suspend fun setImportedAt(uuid: UUID, order: Long)
}
