/*
 * Callable that writes one Pending in its own transaction: `$r8$classId` 0 inserts it through the
 * PendingDao_Impl$1 adapter, and any other value updates it through PendingDao_Impl$2. The
 * PendingDao_Impl in `this$0` carries the shared state: `db` is the database, `insertAdapter` the
 * insert adapter and `updateAdapter` the update adapter.
 */
package com.github.kr328.clash.service.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class PendingDao_Impl$5 implements Callable {
    public final /* synthetic */ int $r8$classId;
    public final PendingDao_Impl this$0;
    public final Pending val$pending;

    public PendingDao_Impl$5(PendingDao_Impl dao, Pending pending, int classId) {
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
                    SupportSQLiteStatement statement = ((PendingDao_Impl$1) insertAdapter).acquire();
                    try {
                        ((PendingDao_Impl$1) insertAdapter).bind(statement, pending);
                        statement.executeInsert();
                        ((PendingDao_Impl$1) insertAdapter).release(statement);
                        // Marked successful only after the insert returns; an exception from bind
                        // or executeInsert skips this line.
                        insertDatabase.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                        return result;
                    } catch (Throwable error) {
                        ((PendingDao_Impl$1) insertAdapter).release(statement);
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
                    SupportSQLiteStatement statement = ((PendingDao_Impl$2) updateAdapter).acquire();
                    try {
                        ((PendingDao_Impl$2) updateAdapter).bind(statement, pending);
                        statement.executeUpdateDelete();
                        ((PendingDao_Impl$2) updateAdapter).release(statement);
                        updateDatabase.setTransactionSuccessful();
                        result = Unit.INSTANCE;
                        return result;
                    } catch (Throwable error) {
                        ((PendingDao_Impl$2) updateAdapter).release(statement);
                        throw error;
                    }
                } finally {
                    updateDatabase.endTransaction();
                }
        }
    }
}
