/*
 * Room insert adapter shared by three tables, with the `$r8$classId` value picking the entity
 * type, the SQL text and the binding order. A caller acquires a statement, hands it to bind with
 * one entity, then executes and releases it, as PendingDaoWriteTask does for case 0. The two methods
 * must agree: createQuery fixes where each column sits among the `?` placeholders, and bind fills
 * those same 1-based indexes. Cases 0 and 1 share one thirteen-column layout and differ only in
 * table and conflict rule. The default case writes a three-column row into `selections`.
 */
package com.github.kr328.clash.service.data;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * One class serves several tables, so every method branches on `$r8$classId` and never on the
 * entity's runtime type.
 */
public final class EntityInsertAdapter extends EntityInsertionAdapter {

    /**
     * Selects the branch in both bind and createQuery: 0 means `pending`, 1 means `imported`, and
     * any other value means `selections`. It is fixed at construction, so one instance always
     * handles one table.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * The owning DAO implementation, PendingDao_Impl, ImportedDao_Impl or SelectionDao_Impl to
     * match the `$r8$classId` branch.
     */
    public final Object this$0;

    /**
     * The database goes to the EntityInsertionAdapter base, which compiles createQuery's SQL and
     * hands out the statements that bind fills.
     */
    public EntityInsertAdapter(Object dao, Database_Impl database, int classId) {
        super(database);
        this.$r8$classId = classId;
        this.this$0 = dao;
    }

    /**
     * Casts the entity to the class for this branch, so passing a different entity class throws
     * ClassCastException. Indexes are 1-based and follow createQuery's column order, so index 5 is
     * `interval` and index 13 is `desyncSettings`.
     */
    public final void bind(SupportSQLiteStatement frameworkSQLiteStatement, Object entity) {
        switch (this.$r8$classId) {
            case 0:
                Pending pending = (Pending) entity;
                // The UUID is always bound as its string form and is never null-checked, so a null
                // uuid throws here instead of storing NULL.
                frameworkSQLiteStatement.bindString(1, pending.uuid.toString());
                String pendingName = pending.name;
                // Nullable text columns get an explicit bindNull, because a statement reused from
                // an earlier call could otherwise keep that call's value at this index.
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
                // The seven numeric fields are primitives, so they are bound with no null check.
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
                    frameworkSQLiteStatement.bindNull(13);
                    // Column 13 is the last placeholder, so each branch returns straight after
                    // filling it.
                    return;
                } else {
                    frameworkSQLiteStatement.bindString(13, pendingDesyncSettings);
                    return;
                }
            // Same thirteen columns in the same order as case 0, read from an Imported entity.
            case 1:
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
                    return;
                } else {
                    frameworkSQLiteStatement.bindString(13, importedDesyncSettings);
                    return;
                }
            // Any `$r8$classId` other than 0 or 1 binds a Selection: uuid, proxy and selected at
            // indexes 1 to 3.
            default:
                Selection selection = (Selection) entity;
                frameworkSQLiteStatement.bindString(1, selection.uuid.toString());
                String selectionProxy = selection.proxy;
                if (selectionProxy == null) {
                    frameworkSQLiteStatement.bindNull(2);
                } else {
                    frameworkSQLiteStatement.bindString(2, selectionProxy);
                }
                String selectionSelected = selection.selected;
                if (selectionSelected == null) {
                    frameworkSQLiteStatement.bindNull(3);
                    return;
                } else {
                    frameworkSQLiteStatement.bindString(3, selectionSelected);
                    return;
                }
        }
    }

    @Override
    public final String createQuery() {
        switch (this.$r8$classId) {
            case 0:
                // With OR REPLACE, SQLite deletes any row that breaks a uniqueness constraint and
                // then inserts, so writing the same key twice leaves one row holding the newer
                // values.
                return "INSERT OR REPLACE INTO `pending` (`uuid`,`name`,`type`,`source`,`interval`,`upload`,`download`,`total`,`expire`,`createdAt`,`profileOrder`,`ageSecretKey`,`desyncSettings`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            case 1:
                // With OR ABORT, a constraint conflict ends the statement with an error, so
                // inserting a duplicate key into `imported` throws and nothing is written.
                return "INSERT OR ABORT INTO `imported` (`uuid`,`name`,`type`,`source`,`interval`,`upload`,`download`,`total`,`expire`,`createdAt`,`profileOrder`,`ageSecretKey`,`desyncSettings`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `selections` (`uuid`,`proxy`,`selected`) VALUES (?,?,?)";
        }
    }
}
