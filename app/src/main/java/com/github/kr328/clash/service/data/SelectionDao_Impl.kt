/*
 * The Room implementation of [SelectionDao]. Saving and forgetting a choice run at once on the
 * calling thread, each in its own transaction; reading a profile's choices suspends.
 */
package com.github.kr328.clash.service.data

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import androidx.room.util.createCancellationSignal
import java.util.UUID

class SelectionDao_Impl(
    /** The database every statement of this DAO runs on. */
    @JvmField val db: Database_Impl,
) : SelectionDao {
    /** Inserts a choice, replacing the one saved for the same profile and group. */
    @JvmField val insertAdapter = EntityInsertAdapter(this, db, 2)

    /** Deletes the choice of one profile and group. */
    @JvmField val deleteStatement = DaoSharedStatement(db, 4)

    override fun setSelected(selection: Selection) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            insertAdapter.insert(selection)
            db.setTransactionSuccessful()
        } finally {
            @Suppress("DEPRECATION")
            db.endTransaction()
        }
    }

    override fun removeSelected(uuid: UUID, proxy: String) {
        db.assertNotSuspendingTransaction()
        val statement = deleteStatement.acquire()
        statement.bindString(1, uuid.toString())
        statement.bindString(2, proxy)
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            @Suppress("DEPRECATION")
            db.endTransaction()
            deleteStatement.release(statement)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun querySelections(uuid: UUID): List<Selection> {
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM selections WHERE uuid = ?", 1)
        statement.bindString(1, uuid.toString())
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), DeleteOrQuerySelectionsTask(this, 2, statement)) as List<Selection>
    }
}
