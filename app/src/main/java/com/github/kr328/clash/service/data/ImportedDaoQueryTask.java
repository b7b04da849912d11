/*
 * Runs one read query against the database in dao.db and maps the cursor into the shape
 * picked by classId. The shapes are a single Imported or null, a list of UUIDs, a list of
 * Imported, a list of ProfileOrderEntry, a nullable Long, or a Boolean. The cursor is opened once,
 * before the switch. Every branch closes that cursor and releases the RoomSQLiteQuery in its own
 * finally block, so the statement is spent after the first call and each task should be called
 * once.
 */
package com.github.kr328.clash.service.data;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.github.kr328.clash.service.model.Profile;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

public final class ImportedDaoQueryTask implements Callable {
    // Selects which query result mapping this task performs
    public final int classId;
    public final ImportedDao_Impl dao;
    /**
     * This task owns the query and releases it once the cursor has been read.
     */
    public final RoomSQLiteQuery statement;

    public ImportedDaoQueryTask(ImportedDao_Impl dao, RoomSQLiteQuery query, final int classId) {
        this.classId = classId;
        this.dao = dao;
        this.statement = query;
    }

    @Override
    public final Object call() {
        final ImportedDao_Impl dao = this.dao;
        RoomDatabase database = (Database_Impl) dao.db;
        final RoomSQLiteQuery roomSQLiteQuery = statement;
        // The query runs here, ahead of the branch choice, so every branch starts from a cursor
        // positioned before the first row.
        Cursor _cursor = database.query(roomSQLiteQuery);
        switch (classId) {
            case 0:
                Object localObject = null;
                try {
                    // Column indexes are looked up by name once, before any row is read, so this
                    // mapping does not depend on the column order in the query.
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
                    final int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    final int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
                    final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
                    final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfProfileOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "profileOrder");
                    final int _cursorIndexOfAgeSecretKey = CursorUtil.getColumnIndexOrThrow(_cursor, "ageSecretKey");
                    final int _cursorIndexOfDesyncSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "desyncSettings");
                    // Only the first row is read; with no rows localObject stays null, so callers
                    // get null rather than an exception.
                    if (_cursor.moveToFirst()) {
                        // A NULL uuid or type is passed on as null to UUID.fromString or
                        // Profile.Type.valueOf, and both throw on null, so stored rows need
                        // non-NULL values in these two columns.
                        final UUID _tmpUuid = UUID.fromString(_cursor.isNull(_cursorIndexOfUuid) ? null : _cursor.getString(_cursorIndexOfUuid));
                        final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                        final Profile.Type _tmpType = Profile.Type.valueOf(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                        final String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
                        // Numeric columns are read without a NULL check, unlike the string columns
                        // above and below.
                        final long _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
                        final long _tmpUpload = _cursor.getLong(_cursorIndexOfUpload);
                        final long _tmpDownload = _cursor.getLong(_cursorIndexOfDownload);
                        final long _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
                        final long _tmpExpire = _cursor.getLong(_cursorIndexOfExpire);
                        final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        final long _tmpProfileOrder = _cursor.getLong(_cursorIndexOfProfileOrder);
                        final String _tmpAgeSecretKey = _cursor.isNull(_cursorIndexOfAgeSecretKey) ? null : _cursor.getString(_cursorIndexOfAgeSecretKey);
                        String _tmpDesyncSettings;
                        if (!(_cursor.isNull(_cursorIndexOfDesyncSettings))) {
                            _tmpDesyncSettings = _cursor.getString(_cursorIndexOfDesyncSettings);
                        } else {
                            _tmpDesyncSettings = null;
                        }
                        localObject = new Imported(_tmpUuid, _tmpName, _tmpType, _tmpSource, _tmpInterval, _tmpUpload, _tmpDownload, _tmpTotal, _tmpExpire, _tmpCreatedAt, _tmpProfileOrder, _tmpAgeSecretKey, _tmpDesyncSettings);
                    }
                    return localObject;
                } finally {
                    _cursor.close();
                    roomSQLiteQuery.release();
                }
            case 1:
                try {
                    // The uuid is read from column position 0, so the query for this branch must
                    // select it first. The list is sized from getCount so it does not grow while
                    // filling.
                    ArrayList<UUID> _result = new ArrayList<UUID>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpUuid = (_cursor.isNull(0)) ? null : _cursor.getString(0);
                        // A NULL uuid reaches UUID.fromString as null and throws, which stops the
                        // loop; the finally block still closes the cursor.
                        _result.add(UUID.fromString(_tmpUuid));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    roomSQLiteQuery.release();
                }
            case 2:
                try {
                    int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    int _cursorIndexOfInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "interval");
                    int _cursorIndexOfUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "upload");
                    int _cursorIndexOfDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "download");
                    int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
                    int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
                    int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    int _cursorIndexOfProfileOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "profileOrder");
                    int _cursorIndexOfAgeSecretKey = CursorUtil.getColumnIndexOrThrow(_cursor, "ageSecretKey");
                    int _cursorIndexOfDesyncSettings = CursorUtil.getColumnIndexOrThrow(_cursor, "desyncSettings");
                    // This uses the same by-name mapping as the single-row branch but turns every
                    // row into an Imported, and no rows gives an empty list rather than null.
                    localObject = new ArrayList(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String _tmpUuid = _cursor.isNull(_cursorIndexOfUuid) ? null : _cursor.getString(_cursorIndexOfUuid);
                        UUID _tmpUuid2 = UUID.fromString(_tmpUuid);
                        final String _tmpName = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
                        final Profile.Type _tmpType = Profile.Type.valueOf(_cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType));
                        final String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
                        final long _tmpInterval = _cursor.getLong(_cursorIndexOfInterval);
                        final long _tmpUpload = _cursor.getLong(_cursorIndexOfUpload);
                        final long _tmpDownload = _cursor.getLong(_cursorIndexOfDownload);
                        final long _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
                        final long _tmpExpire = _cursor.getLong(_cursorIndexOfExpire);
                        final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        final long _tmpProfileOrder = _cursor.getLong(_cursorIndexOfProfileOrder);
                        final String _tmpAgeSecretKey = _cursor.isNull(_cursorIndexOfAgeSecretKey) ? null : _cursor.getString(_cursorIndexOfAgeSecretKey);
                        final String _tmpDesyncSettings = _cursor.isNull(_cursorIndexOfDesyncSettings) ? null : _cursor.getString(_cursorIndexOfDesyncSettings);
                        final Imported e = new Imported(_tmpUuid2, _tmpName, _tmpType, _tmpSource, _tmpInterval, _tmpUpload, _tmpDownload, _tmpTotal, _tmpExpire, _tmpCreatedAt, _tmpProfileOrder, _tmpAgeSecretKey, _tmpDesyncSettings);
                        ((ArrayList) localObject).add(e);
                    }
                    return localObject;
                } finally {
                    _cursor.close();
                    roomSQLiteQuery.release();
                }
            case 3:
                try {
                    // Each row is read by position, with the uuid at 0 and the order value at 1,
                    // and becomes one ProfileOrderEntry pairing them.
                    ArrayList<ProfileOrderEntry> arrayList2 = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        String temp = (_cursor.isNull(0)) ? null : _cursor.getString(0);
                        final UUID _tmpUuid = UUID.fromString(temp);
                        final long _tmpOrder = _cursor.getLong(1);
                        final ProfileOrderEntry object = new ProfileOrderEntry(_tmpUuid, _tmpOrder);
                        arrayList2.add(object);
                    }
                    return arrayList2;
                } finally {
                    _cursor.close();
                    roomSQLiteQuery.release();
                }
            case 4:
                try {
                    // The result stays null both when there are no rows and when the first column
                    // is NULL. An aggregate such as MAX over no rows yields one NULL row, and that
                    // also returns null.
                    Long _result = null;
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Long.valueOf(_cursor.getLong(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    roomSQLiteQuery.release();
                }
            // This branch handles classId 5 and every other unlisted value. It reads the first
            // column of the first row as an int: for example, a value of 3 gives true and 0 gives
            // false. No rows also gives false.
            default:
                try {
                    final boolean _result;
                    if (_cursor.moveToFirst()) {
                        _result = _cursor.getInt(0) != 0;
                    } else {
                        _result = false;
                    }
                    return Boolean.valueOf(_result);
                } finally {
                    // The cursor is closed before the query is released, as in every branch,
                    // because release returns the RoomSQLiteQuery to Room's shared pool, where it
                    // may be reused.
                    _cursor.close();
                    roomSQLiteQuery.release();
                }
        }
    }
}
