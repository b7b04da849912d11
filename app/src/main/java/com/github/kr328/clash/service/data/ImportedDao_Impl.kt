/*
 * The Room implementation of [ImportedDao]. It owns the statements of the `imported` table (insert
 * and update adapters, delete and reorder statements) and runs each call as one of the callables
 * of this package on the database's executors.
 */
package com.github.kr328.clash.service.data

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import java.util.UUID

class ImportedDao_Impl(
    /** The database every statement of this DAO runs on. */
    @JvmField val db: Database_Impl,
) : ImportedDao {
    /** Inserts a row; a UUID that is already imported fails. */
    @JvmField val insertAdapter = EntityInsertAdapter(this, db, 1)

    /** Rewrites the row with the entity's UUID. */
    @JvmField val updateAdapter = EntityUpdateAdapter(this, db, 1)

    /** Deletes the row of one UUID. */
    @JvmField val deleteStatement = DaoSharedStatement(db, 1)

    /** Sets the order of the row of one UUID. */
    @JvmField val orderStatement = DaoSharedStatement(db, 3)

    override suspend fun queryByUUID(uuid: UUID): Imported? {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM imported WHERE uuid = ?", 1)
        statement.bindString(1, uuid.toString())
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), ImportedDaoQueryTask(this, statement, 0)) as Imported?
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun queryUuids(): List<ProfileOrderEntry> {
        val statement = RoomSQLiteQuery.acquire("SELECT uuid, profileOrder FROM imported ORDER BY profileOrder ASC", 0)
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), ImportedDaoQueryTask(this, statement, 3)) as List<ProfileOrderEntry>
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun queryAll(): List<Imported> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM imported", 0)
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), ImportedDaoQueryTask(this, statement, 2)) as List<Imported>
    }

    override suspend fun insert(imported: Imported): Long =
        CoroutinesRoom.execute(db, true, ImportedDaoWriteTask(this, imported, 0)) as Long

    override suspend fun update(imported: Imported) {
        CoroutinesRoom.execute(db, true, ImportedDaoWriteTask(this, imported, 1))
    }

    override suspend fun remove(uuid: UUID) {
        CoroutinesRoom.execute(db, true, DeleteOrQuerySelectionsTask(this, 1, uuid))
    }

    override suspend fun setImportedAt(uuid: UUID, order: Long) {
        CoroutinesRoom.execute(db, true, SetProfileOrderTask(this, order, uuid, 1))
    }
}
