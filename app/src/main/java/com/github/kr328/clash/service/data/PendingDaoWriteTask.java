/*
 * Callable that writes one Pending in its own transaction: `$r8$classId` 0 inserts it through the
 * EntityInsertAdapter adapter, and any other value updates it through EntityUpdateAdapter. The
 * PendingDao_Impl in `this$0` carries the shared state: `db` is the database, `insertAdapter` the
 * insert adapter and `updateAdapter` the update adapter.
 */
package com.github.kr328.clash.service.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class PendingDaoWriteTask implements Callable {
    public final /* synthetic */ int $r8$classId;
    public final PendingDao_Impl this$0;
    public final Pending val$pending;

    public PendingDaoWriteTask(PendingDao_Impl dao, Pending pending, int classId) {
        this.$r8$classId = classId;
        this.this$0 = dao;
        this.val$pending = pending;
    }

    @Override
    public final Object call() {
        // Both branches return Unit.INSTANCE on success and throw on failure.
        Object result;
        switch (this.$r8$classId) {
            case 0:
                Database_Impl insertDatabase = (Database_Impl) this.this$0.db;
                // The transaction begins before the statement is acquired, and the outer finally
                // always ends it. If setTransactionSuccessful was never reached, ending it rolls
                // the write back.
                insertDatabase.beginTransaction();
                try {
                    Object insertAdapter = this.this$0.insertAdapter;
                    Pending pending = this.val$pending;
                    // The statement comes from the adapter and must go back through release on
                    // both the success path and the error path, so that the adapter can reuse it.
                    SupportSQLiteStatement statement = ((EntityInsertAdapter) insertAdapter).acquire();
                    try {
                        ((EntityInsertAdapter) insertAdapter).bind(statement, pending);
                        statement.executeInsert();
                        ((EntityInsertAdapter) insertAdapter).release(statement);
                        // Marked successful only after the insert returns; an exception from bind
                        // or executeInsert skips this line.
                        insertDatabase.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                        return result;
                    } catch (Throwable error) {
                        ((EntityInsertAdapter) insertAdapter).release(statement);
                        throw error;
                    }
                } finally {
                    insertDatabase.endTransaction();
                }
            // Same order as the insert branch, but uses the `updateAdapter` and
            // executeUpdateDelete. An update that matches no row still counts as success.
            default:
                Database_Impl updateDatabase = (Database_Impl) this.this$0.db;
                updateDatabase.beginTransaction();
                try {
                    Object updateAdapter = this.this$0.updateAdapter;
                    Pending pending = this.val$pending;
                    SupportSQLiteStatement statement = ((EntityUpdateAdapter) updateAdapter).acquire();
                    try {
                        ((EntityUpdateAdapter) updateAdapter).bind(statement, pending);
                        statement.executeUpdateDelete();
                        ((EntityUpdateAdapter) updateAdapter).release(statement);
                        updateDatabase.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                        return result;
                    } catch (Throwable error) {
                        ((EntityUpdateAdapter) updateAdapter).release(statement);
                        throw error;
                    }
                } finally {
                    updateDatabase.endTransaction();
                }
        }
    }
}
