/*
 * Shared statements of the DAO implementations, with `$r8$classId` picking the SQL: 0 and 1
 * delete the row of one UUID from `pending` and `imported`, 2 and 3 set the order of one UUID in
 * `pending` and `imported` (order at index 1, UUID at index 2), and any other value deletes the
 * selection of one UUID and group. DeleteOrQuerySelectionsTask and SetProfileOrderTask and SelectionDao_Impl acquire, bind,
 * run and release them.
 */
package com.github.kr328.clash.service.data;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DaoSharedStatement extends SharedSQLiteStatement {
    /**
     * Picks the statement; fixed at construction, so one instance always runs one statement.
     */
    public final /* synthetic */ int $r8$classId;

    public DaoSharedStatement(RoomDatabase database, int classId) {
        super(database);
        this.$r8$classId = classId;
    }

    @Override
    public final String createQuery() {
        switch (this.$r8$classId) {
            case 0:
                return "DELETE FROM pending WHERE uuid = ?";
            case 1:
                return "DELETE FROM imported WHERE uuid = ?";
            case 2:
                return "UPDATE pending SET profileOrder = ? WHERE uuid = ?";
            case 3:
                return "UPDATE imported SET profileOrder = ? WHERE uuid = ?";
            default:
                return "DELETE FROM selections WHERE uuid = ? AND proxy = ?";
        }
    }
}
