/*
 * The Room implementation of [PendingDao]. It owns the statements of the `pending` table (insert
 * and update adapters, delete and reorder statements) and runs each call as one of the callables
 * of this package on the database's executors.
 */
package com.github.kr328.clash.service.data

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import java.util.UUID

class PendingDao_Impl(
    /** The database every statement of this DAO runs on. */
    @JvmField val db: Database_Impl,
) : PendingDao {
    /** Inserts a row, replacing one with the same UUID. */
    @JvmField val insertAdapter = EntityInsertAdapter(this, db, 0)

    /** Rewrites the row with the entity's UUID. */
    @JvmField val updateAdapter = EntityUpdateAdapter(this, db, 0)

    /** Deletes the row of one UUID. */
    @JvmField val deleteStatement = DaoSharedStatement(db, 0)

    /** Sets the order of the row of one UUID. */
    @JvmField val orderStatement = DaoSharedStatement(db, 2)

    override suspend fun queryByUUID(uuid: UUID): Pending? {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM pending WHERE uuid = ?", 1)
        statement.bindString(1, uuid.toString())
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), PendingDaoQueryTask(this, statement, 0)) as Pending?
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun queryAll(): List<Pending> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM pending", 0)
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), PendingDaoQueryTask(this, statement, 2)) as List<Pending>
    }

    override suspend fun insert(pending: Pending) {
        CoroutinesRoom.execute(db, true, PendingDaoWriteTask(this, pending, 0))
    }

    override suspend fun update(pending: Pending) {
        CoroutinesRoom.execute(db, true, PendingDaoWriteTask(this, pending, 1))
    }

    override suspend fun remove(uuid: UUID) {
        CoroutinesRoom.execute(db, true, DeleteOrQuerySelectionsTask(this, 0, uuid))
    }

    override suspend fun setPendingAt(uuid: UUID, order: Long) {
        CoroutinesRoom.execute(db, true, SetProfileOrderTask(this, order, uuid, 0))
    }
}
