/*
 * Room update adapter for the `pending` and `imported` tables, with `$r8$classId` choosing which
 * one. bind fills the thirteen SET placeholders in the same order EntityInsertAdapter uses, then
 * binds the entity's uuid once more as placeholder 14 for the WHERE clause. The row is therefore
 * matched by the entity's own uuid and rewritten in full, with uuid set to the same value.
 * PendingDaoWriteTask acquires, binds, runs and releases these statements inside a transaction.
 */
package com.github.kr328.clash.service.data;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class EntityUpdateAdapter extends EntityInsertionAdapter {

    /**
     * 0 picks `pending` and Pending entities; any other value picks `imported` and Imported
     * entities.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * The owning DAO implementation: PendingDao_Impl in case 0, ImportedDao_Impl otherwise.
     */
    public final Object this$0;

    /**
     * The database is passed to the base adapter, which builds and caches the statement from
     * createQuery.
     */
    public EntityUpdateAdapter(Object dao, Database_Impl database, int classId) {
        super(database);
        this.$r8$classId = classId;
        this.this$0 = dao;
    }

    /**
     * Placeholders 1 to 13 are the SET values and 14 is the WHERE key. For example, an entity with
     * interval 3600 puts 3600 at index 5 and its uuid string at both 1 and 14.
     */
    public final void bind(SupportSQLiteStatement frameworkSQLiteStatement, Object entity) {
        switch (this.$r8$classId) {
            case 0:
                Pending pending = (Pending) entity;
                frameworkSQLiteStatement.bindString(1, pending.uuid.toString());
                String pendingName = pending.name;
                // NULL is bound on purpose, so a null name clears the stored value instead of
                // keeping the old one.
                if (pendingName == null) {
                    frameworkSQLiteStatement.bindNull(2);
                } else {
                    frameworkSQLiteStatement.bindString(2, pendingName);
                }
                String pendingType = pending.type.name();
                if (pendingType == null) {
                    frameworkSQLiteStatement.bindNull(3);
                } else {
                    frameworkSQLiteStatement.bindString(3, pendingType);
                }
                String pendingSource = pending.source;
                if (pendingSource == null) {
                    frameworkSQLiteStatement.bindNull(4);
                } else {
                    frameworkSQLiteStatement.bindString(4, pendingSource);
                }
                // The numeric columns are primitives and are copied into every update unchanged,
                // so the caller must supply them all and not only the fields that changed.
                frameworkSQLiteStatement.bindLong(5, pending.interval);
                frameworkSQLiteStatement.bindLong(6, pending.upload);
                frameworkSQLiteStatement.bindLong(7, pending.download);
                frameworkSQLiteStatement.bindLong(8, pending.total);
                frameworkSQLiteStatement.bindLong(9, pending.expire);
                frameworkSQLiteStatement.bindLong(10, pending.createdAt);
                frameworkSQLiteStatement.bindLong(11, pending.profileOrder);
                String pendingAgeSecretKey = pending.ageSecretKey;
                if (pendingAgeSecretKey == null) {
                    frameworkSQLiteStatement.bindNull(12);
                } else {
                    frameworkSQLiteStatement.bindString(12, pendingAgeSecretKey);
                }
                String pendingDesyncSettings = pending.desyncSettings;
                if (pendingDesyncSettings == null) {
                    // Unlike the insert adapter, this branch does not return after column 13,
                    // because the WHERE key still has to be bound.
                    frameworkSQLiteStatement.bindNull(13);
                } else {
                    frameworkSQLiteStatement.bindString(13, pendingDesyncSettings);
                }
                // Binds the same uuid as index 1, so only the row whose key equals this entity's
                // uuid is updated. If no row matches, the update changes nothing and raises no
                // error.
                frameworkSQLiteStatement.bindString(14, pending.uuid.toString());
                return;
            // Mirrors case 0 for Imported entities and the `imported` table.
            default:
                Imported imported = (Imported) entity;
                frameworkSQLiteStatement.bindString(1, imported.uuid.toString());
                String importedName = imported.name;
                if (importedName == null) {
                    frameworkSQLiteStatement.bindNull(2);
                } else {
                    frameworkSQLiteStatement.bindString(2, importedName);
                }
                String importedType = imported.type.name();
                if (importedType == null) {
                    frameworkSQLiteStatement.bindNull(3);
                } else {
                    frameworkSQLiteStatement.bindString(3, importedType);
                }
                String importedSource = imported.source;
                if (importedSource == null) {
                    frameworkSQLiteStatement.bindNull(4);
                } else {
                    frameworkSQLiteStatement.bindString(4, importedSource);
                }
                frameworkSQLiteStatement.bindLong(5, imported.interval);
                frameworkSQLiteStatement.bindLong(6, imported.upload);
                frameworkSQLiteStatement.bindLong(7, imported.download);
                frameworkSQLiteStatement.bindLong(8, imported.total);
                frameworkSQLiteStatement.bindLong(9, imported.expire);
                frameworkSQLiteStatement.bindLong(10, imported.createdAt);
                frameworkSQLiteStatement.bindLong(11, imported.profileOrder);
                String importedAgeSecretKey = imported.ageSecretKey;
                if (importedAgeSecretKey == null) {
                    frameworkSQLiteStatement.bindNull(12);
                } else {
                    frameworkSQLiteStatement.bindString(12, importedAgeSecretKey);
                }
                String importedDesyncSettings = imported.desyncSettings;
                if (importedDesyncSettings == null) {
                    frameworkSQLiteStatement.bindNull(13);
                } else {
                    frameworkSQLiteStatement.bindString(13, importedDesyncSettings);
                }
                // WHERE key for the `imported` row; without it, placeholder 14 would stay unset
                // and the update would match no row.
                frameworkSQLiteStatement.bindString(14, imported.uuid.toString());
                return;
        }
    }

    @Override
    public final String createQuery() {
        switch (this.$r8$classId) {
            case 0:
                // UPDATE OR REPLACE: if the new values clash with a uniqueness constraint on
                // another row, SQLite deletes that row and then applies the update.
                return "UPDATE OR REPLACE `pending` SET `uuid` = ?,`name` = ?,`type` = ?,`source` = ?,`interval` = ?,`upload` = ?,`download` = ?,`total` = ?,`expire` = ?,`createdAt` = ?,`profileOrder` = ?,`ageSecretKey` = ?,`desyncSettings` = ? WHERE `uuid` = ?";
            default:
                // UPDATE OR ABORT: a constraint clash makes the statement fail and throw, leaving
                // the table unchanged.
                return "UPDATE OR ABORT `imported` SET `uuid` = ?,`name` = ?,`type` = ?,`source` = ?,`interval` = ?,`upload` = ?,`download` = ?,`total` = ?,`expire` = ?,`createdAt` = ?,`profileOrder` = ?,`ageSecretKey` = ?,`desyncSettings` = ? WHERE `uuid` = ?";
        }
    }
}
