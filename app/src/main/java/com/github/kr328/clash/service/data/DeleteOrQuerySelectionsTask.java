/*
 * Callable that runs one database operation chosen by `$r8$classId`. Cases 0 and 1 run a prepared,
 * shared DaoSharedStatement statement, bound with a single UUID, inside a transaction. Case 0 reads
 * its fields from a PendingDao_Impl, case 1 from an ImportedDao_Impl. The default case runs a
 * RoomSQLiteQuery and maps each row to a Selection. `argument` holds a UUID for cases 0 and 1 but the query for the
 * default case.
 */
package com.github.kr328.clash.service.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import androidx.room.util.CursorUtil;

public final class DeleteOrQuerySelectionsTask implements Callable {
    public final /* synthetic */ int $r8$classId;
    /**
     * Cast to PendingDao_Impl, ImportedDao_Impl or SelectionDao_Impl depending on `$r8$classId`.
     */
    public final Object this$0;
    /**
     * Typed as Object because its content depends on `$r8$classId`: a UUID in cases 0 and 1, a
     * RoomSQLiteQuery otherwise.
     */
    public final Object argument;

    public DeleteOrQuerySelectionsTask(Object dao, int classId, Object argument) {
        this.$r8$classId = classId;
        this.this$0 = dao;
        this.argument = argument;
    }

    @Override
    public final Object call() {
        Object result;
        switch (this.$r8$classId) {
            case 0:
                DaoSharedStatement pendingShared = (DaoSharedStatement) ((PendingDao_Impl) this.this$0).deleteStatement;
                // The statement is acquired and bound before the transaction starts. It is
                // released only after the transaction ends, on both the return path and the throw
                // path.
                SupportSQLiteStatement pendingStatement = pendingShared.acquire();
                // The UUID's string form is the statement's only argument, at index 1.
                pendingStatement.bindString(1, ((UUID) this.argument).toString());
                Database_Impl pendingDatabase = (Database_Impl) ((PendingDao_Impl) this.this$0).db;
                pendingDatabase.beginTransaction();
                try {
                    // The row count returned here is ignored; a UUID that matches nothing still
                    // returns Unit.
                    pendingStatement.executeUpdateDelete();
                    pendingDatabase.setTransactionSuccessful();
                    result = Unit.INSTANCE;
                    pendingDatabase.endTransaction();
                    pendingShared.release(pendingStatement);
                    return result;
                } catch (Throwable error) {
                    pendingDatabase.endTransaction();
                    pendingShared.release(pendingStatement);
                    throw error;
                }
            // Same sequence as case 0, but takes the statement from `deleteStatement` and the
            // database from `db` on the ImportedDao_Impl owner.
            case 1:
                DaoSharedStatement importedShared = (DaoSharedStatement) ((ImportedDao_Impl) this.this$0).deleteStatement;
                SupportSQLiteStatement importedStatement = importedShared.acquire();
                importedStatement.bindString(1, ((UUID) this.argument).toString());
                Database_Impl importedDatabase = (Database_Impl) ((ImportedDao_Impl) this.this$0).db;
                importedDatabase.beginTransaction();
                try {
                    importedStatement.executeUpdateDelete();
                    importedDatabase.setTransactionSuccessful();
                    result = Unit.INSTANCE;
                    importedDatabase.endTransaction();
                    importedShared.release(importedStatement);
                    return result;
                } catch (Throwable error) {
                    importedDatabase.endTransaction();
                    importedShared.release(importedStatement);
                    throw error;
                }
            // The query runs on the SelectionDao_Impl's `db` database with no
            // transaction, since it only reads.
            default:
                RoomSQLiteQuery selectionQuery = (RoomSQLiteQuery) this.argument;
                Cursor cursor = ((Database_Impl) ((SelectionDao_Impl) this.this$0).db).query(selectionQuery);
                try {
                    // Indexes are looked up by name, so column order in the query does not matter.
                    // A missing column throws before any row is read.
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
                    int proxyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "proxy");
                    int selectedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "selected");
                    // The list is sized to the row count. An empty result returns an empty list,
                    // never null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // NULL proxy or selected values become null fields. The uuid goes through
                        // UUID.fromString, so each stored uuid must be a valid UUID string.
                        Selection selection = new Selection(UUID.fromString(!cursor.isNull(uuidIndex) ? cursor.getString(uuidIndex) : null), !cursor.isNull(proxyIndex) ? cursor.getString(proxyIndex) : null, !cursor.isNull(selectedIndex) ? cursor.getString(selectedIndex) : null);
                        arrayList.add(selection);
                    }
                    return arrayList;
                } finally {
                    // Closing the cursor and releasing the query happen even when mapping a row
                    // throws, so the query object can be reused.
                    cursor.close();
                    selectionQuery.release();
                }
        }
    }
}
