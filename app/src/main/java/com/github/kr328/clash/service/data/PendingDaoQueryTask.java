/*
 * Callable that runs a caller-built RoomSQLiteQuery against the database in the PendingDao_Impl's
 * `db` field and turns the cursor into one of four result shapes, chosen by `$r8$classId`.
 * Case 0 returns the first row as a Pending or null, case 1 returns a Boolean from the first
 * column, case 2 returns every row as a list of Pending, and the default case returns a nullable
 * Long. Every branch closes its cursor and releases the query in a finally block, so each instance
 * is meant to be called once.
 */
package com.github.kr328.clash.service.data;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import com.github.kr328.clash.service.model.Profile;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Callable;

import androidx.room.util.CursorUtil;

public final class PendingDaoQueryTask implements Callable {
    public final /* synthetic */ int $r8$classId;
    public final PendingDao_Impl this$0;
    /**
     * The query must already have its arguments bound. It is released after the call, so calling
     * the same instance twice would reuse a released query.
     */
    public final RoomSQLiteQuery val$_statement;

    public PendingDaoQueryTask(PendingDao_Impl dao, RoomSQLiteQuery roomSQLiteQuery, int classId) {
        this.$r8$classId = classId;
        this.this$0 = dao;
        this.val$_statement = roomSQLiteQuery;
    }

    @Override
    public final Object call() {
        // Used only by case 1.
        Boolean exists;
        switch (this.$r8$classId) {
            case 0:
                Cursor pendingCursor = ((Database_Impl) this.this$0.db).query(this.val$_statement);
                try {
                    // Each index is looked up by column name and throws if that column is absent
                    // from the result, even when the result has no rows.
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "uuid");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "name");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "type");
                    int sourceIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "source");
                    int intervalIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "interval");
                    int uploadIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "upload");
                    int downloadIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "download");
                    int totalIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "total");
                    int expireIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "expire");
                    int createdAtIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "createdAt");
                    int profileOrderIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "profileOrder");
                    int ageSecretKeyIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "ageSecretKey");
                    int desyncSettingsIndex = CursorUtil.getColumnIndexOrThrow(pendingCursor, "desyncSettings");
                    Pending pending = null;
                    // Only the first row is read. An empty result returns null, and any later rows
                    // are ignored.
                    if (pendingCursor.moveToFirst()) {
                        UUID uuid = UUID.fromString(pendingCursor.isNull(uuidIndex) ? null : pendingCursor.getString(uuidIndex));
                        String name = pendingCursor.isNull(nameIndex) ? null : pendingCursor.getString(nameIndex);
                        // The stored text must be the name of a Profile.Type constant, because
                        // valueOf throws on any other string.
                        Profile.Type type = Profile.Type.valueOf(pendingCursor.isNull(typeIndex) ? null : pendingCursor.getString(typeIndex));
                        String source = pendingCursor.isNull(sourceIndex) ? null : pendingCursor.getString(sourceIndex);
                        // The numeric columns are read without a null check, straight into
                        // primitive longs.
                        long interval = pendingCursor.getLong(intervalIndex);
                        long upload = pendingCursor.getLong(uploadIndex);
                        long download = pendingCursor.getLong(downloadIndex);
                        long total = pendingCursor.getLong(totalIndex);
                        long expire = pendingCursor.getLong(expireIndex);
                        long createdAt = pendingCursor.getLong(createdAtIndex);
                        long profileOrder = pendingCursor.getLong(profileOrderIndex);
                        String ageSecretKey = pendingCursor.isNull(ageSecretKeyIndex) ? null : pendingCursor.getString(ageSecretKeyIndex);
                        String desyncSettings = pendingCursor.isNull(desyncSettingsIndex) ? null : pendingCursor.getString(desyncSettingsIndex);
                        // The constructor takes the thirteen values in the same order as the
                        // columns of EntityInsertAdapter's insert.
                        pending = new Pending(uuid, name, type, source, interval, upload, download, total, expire, createdAt, profileOrder, ageSecretKey, desyncSettings);
                    }
                    return pending;
                } finally {
                    pendingCursor.close();
                    this.val$_statement.release();
                }
            case 1:
                Cursor existsCursor = ((Database_Impl) this.this$0.db).query(this.val$_statement);
                try {
                    if (existsCursor.moveToFirst()) {
                        // Any nonzero value counts as true. For example, a count of 2 gives TRUE
                        // and a count of 0 gives FALSE.
                        exists = Boolean.valueOf(existsCursor.getInt(0) != 0);
                    } else {
                        // A result with no rows reads as false, so the caller never gets null from
                        // this branch.
                        exists = Boolean.FALSE;
                    }
                    return exists;
                } finally {
                    existsCursor.close();
                    this.val$_statement.release();
                }
            // Reads the same thirteen columns as case 0, but for every row instead of only the
            // first.
            case 2:
                Cursor listCursor = ((Database_Impl) this.this$0.db).query(this.val$_statement);
                try {
                    int uuidIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "uuid");
                    int nameIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "name");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "type");
                    int sourceIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "source");
                    int intervalIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "interval");
                    int uploadIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "upload");
                    int downloadIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "download");
                    int totalIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "total");
                    int expireIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "expire");
                    int createdAtIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "createdAt");
                    int profileOrderIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "profileOrder");
                    int ageSecretKeyIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "ageSecretKey");
                    int desyncSettingsIndex = CursorUtil.getColumnIndexOrThrow(listCursor, "desyncSettings");
                    // The list is sized to the row count. No rows gives an empty list.
                    ArrayList arrayList = new ArrayList(listCursor.getCount());
                    while (listCursor.moveToNext()) {
                        UUID uuid = UUID.fromString(listCursor.isNull(uuidIndex) ? null : listCursor.getString(uuidIndex));
                        String name = listCursor.isNull(nameIndex) ? null : listCursor.getString(nameIndex);
                        Profile.Type type = Profile.Type.valueOf(listCursor.isNull(typeIndex) ? null : listCursor.getString(typeIndex));
                        String source = listCursor.isNull(sourceIndex) ? null : listCursor.getString(sourceIndex);
                        long interval = listCursor.getLong(intervalIndex);
                        long upload = listCursor.getLong(uploadIndex);
                        long download = listCursor.getLong(downloadIndex);
                        long total = listCursor.getLong(totalIndex);
                        long expire = listCursor.getLong(expireIndex);
                        long createdAt = listCursor.getLong(createdAtIndex);
                        long profileOrder = listCursor.getLong(profileOrderIndex);
                        String ageSecretKey = listCursor.isNull(ageSecretKeyIndex) ? null : listCursor.getString(ageSecretKeyIndex);
                        String desyncSettings = listCursor.isNull(desyncSettingsIndex) ? null : listCursor.getString(desyncSettingsIndex);
                        Pending pending = new Pending(uuid, name, type, source, interval, upload, download, total, expire, createdAt, profileOrder, ageSecretKey, desyncSettings);
                        arrayList.add(pending);
                    }
                    return arrayList;
                } finally {
                    listCursor.close();
                    this.val$_statement.release();
                }
            // Reads a single number from the first column of the first row.
            default:
                RoomSQLiteQuery valueQuery = this.val$_statement;
                Cursor valueCursor = ((Database_Impl) this.this$0.db).query(valueQuery);
                try {
                    // Stays null when there are no rows or the first column is NULL. Otherwise it
                    // holds that value; a stored 7 becomes Long 7.
                    Long value = null;
                    if (valueCursor.moveToFirst()) {
                        if (!valueCursor.isNull(0)) {
                            value = Long.valueOf(valueCursor.getLong(0));
                        }
                    }
                    return value;
                } finally {
                    valueCursor.close();
                    // Releases the same query object that was passed to query above.
                    valueQuery.release();
                }
        }
    }
}
