/*
 * Callable that stores a new `profileOrder` for the row with a given UUID. `$r8$classId` 0 runs
 * the shared statement held in a PendingDao_Impl's `orderStatement` field against `db`; any other value
 * runs the one in an ImportedDao_Impl's `orderStatement` field against `db`. Each run is one transaction
 * and returns Unit.INSTANCE.
 */
package com.github.kr328.clash.service.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class SetProfileOrderTask implements Callable {
    public final /* synthetic */ int $r8$classId;
    /**
     * Cast to PendingDao_Impl when `$r8$classId` is 0 and to ImportedDao_Impl otherwise.
     */
    public final Object this$0;
    public final long val$profileOrder;
    public final UUID val$uuid;

    /**
     * The constructor takes arguments in a different order from the fields: profileOrder comes
     * before uuid, and classId comes last.
     */
    public SetProfileOrderTask(Object dao, long profileOrder, UUID uuid, int classId) {
        this.$r8$classId = classId;
        this.this$0 = dao;
        this.val$profileOrder = profileOrder;
        this.val$uuid = uuid;
    }

    @Override
    public final Object call() {
        Object result;
        switch (this.$r8$classId) {
            case 0:
                DaoSharedStatement pendingShared = (DaoSharedStatement) ((PendingDao_Impl) this.this$0).orderStatement;
                SupportSQLiteStatement pendingStatement = pendingShared.acquire();
                // Binding order is fixed: the order value at index 1 and the UUID string at index
                // 2. Swapping them would compare the key against the number. For example, order 3
                // for a given UUID binds 3 and then that UUID's string.
                pendingStatement.bindLong(1, this.val$profileOrder);
                pendingStatement.bindString(2, this.val$uuid.toString());
                Database_Impl pendingDatabase = (Database_Impl) ((PendingDao_Impl) this.this$0).db;
                // The transaction begins only after binding. On success it is marked successful
                // and ended before the statement is released.
                pendingDatabase.beginTransaction();
                try {
                    // If no row has this UUID, nothing changes and the call still returns Unit.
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
            // Same steps as case 0 for the ImportedDao_Impl owner; only the statement source and the database
            // field differ.
            default:
                DaoSharedStatement importedShared = (DaoSharedStatement) ((ImportedDao_Impl) this.this$0).orderStatement;
                SupportSQLiteStatement importedStatement = importedShared.acquire();
                importedStatement.bindLong(1, this.val$profileOrder);
                importedStatement.bindString(2, this.val$uuid.toString());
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
        }
    }
}
