/*
 * Runs one write of an Imported entry inside a database transaction and returns the write's result
 * as a Callable. The database comes from dao.db, and the statement adapter comes from
 * dao.insertAdapter for an insert or dao.updateAdapter for an update. Each branch acquires a
 * statement, binds the entry, executes it and releases it in a finally block, and only then marks the
 * transaction successful. If bind or execute throws, the transaction ends without being marked
 * successful.
 */
package com.github.kr328.clash.service.data;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class ImportedDaoWriteTask implements Callable {
    // Selects the operation: 0 inserts the entry, anything else updates it
    public final int classId;
    public final ImportedDao_Impl dao;
    public final Imported imported;

    public ImportedDaoWriteTask(ImportedDao_Impl dao, Imported imported, final int classId) {
        this.classId = classId;
        this.dao = dao;
        this.imported = imported;
    }

    @Override
    public final Object call() {
        switch (classId) {
            case 0:
                Database_Impl _db = (Database_Impl) dao.db;
                _db.beginTransaction();
                try {
                    final EntityInsertAdapter _insertionAdapter = (EntityInsertAdapter) dao.insertAdapter;
                    final SupportSQLiteStatement _stmt = _insertionAdapter.acquire();
                    final long _result;
                    try {
                        _insertionAdapter.bind(_stmt, this.imported);
                        // executeInsert returns the id of the new row, and that id is boxed and
                        // returned as this task's result.
                        _result = _stmt.executeInsert();
                    } finally {
                        // Releasing the statement in finally hands it back to the adapter even
                        // when bind or execute throws, before the transaction is ended.
                        _insertionAdapter.release(_stmt);
                    }
                    _db.setTransactionSuccessful();
                    return _result;
                }
                finally {
                    // This always runs, and it commits only if setTransactionSuccessful was
                    // reached above.
                    _db.endTransaction();
                }
            default:
                _db = (Database_Impl) dao.db;
                _db.beginTransaction();
                try {
                    final EntityUpdateAdapter _updateAdapter = (EntityUpdateAdapter) dao.updateAdapter;
                    final SupportSQLiteStatement _stmt = _updateAdapter.acquire();
                    try {
                        _updateAdapter.bind(_stmt, this.imported);
                        _stmt.executeUpdateDelete();
                    } finally {
                        _updateAdapter.release(_stmt);
                    }
                    _db.setTransactionSuccessful();
                    // The update's affected-row count is discarded, so callers receive
                    // Unit.INSTANCE whether or not a row matched.
                    return Unit.INSTANCE;
                }
                finally {
                    _db.endTransaction();
                }
        }
    }
}
