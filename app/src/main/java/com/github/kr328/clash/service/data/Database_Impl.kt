/*
 * The Room implementation of [Database], written the way Room's annotation processor lays it
 * out: it creates the imported, pending and selections tables (selections follow their imported
 * profile through a foreign key, so foreign keys are switched on when the database opens),
 * checks an existing file against that schema, and hands out one DAO implementation of each kind.
 */
package com.github.kr328.clash.service.data

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Column
import androidx.room.util.TableInfo.ForeignKey
import androidx.room.util.TableInfo.Index
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

/**
 * Room's concrete database: createOpenHelper wires the schema delegate into the SQLite helper,
 * createInvalidationTracker names the observed tables, clearAllTables empties them, and the three
 * DAO getters hand out cached implementations built against this instance.
 */
class Database_Impl : Database() {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build one
     * ImportedDao_Impl, and every later importedDao() call returns that same object bound to this
     * database.
     */
    private val importedDao: ImportedDao by lazy { ImportedDao_Impl(this) }
    /**
     * Built on first use like importedDao, so a process that never touches pending rows never
     * constructs this DAO.
     */
    private val pendingDao: PendingDao by lazy { PendingDao_Impl(this) }
    private val selectionDao: SelectionDao by lazy { SelectionDao_Impl(this) }

    /**
     * Room calls this once while building the database. The returned helper opens the file later,
     * and each open runs the delegate below, which creates, migrates, validates and then
     * configures the connection.
     */
    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The Delegate argument is the schema version; together with IDENTITY_HASH, passed after
        // the delegate, it decides whether an existing file needs creating, migrating or
        // rejecting.
        val openCallback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            // Runs for a brand-new file and again after dropAllTables in a destructive migration;
            // IF NOT EXISTS makes a rerun over existing tables do nothing.
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // This column list must match the imported TableInfo built in onValidateSchema,
                // since a table created here is later read back and compared; ageSecretKey and
                // desyncSettings are the only columns without NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `imported` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `interval` INTEGER NOT NULL, `upload` INTEGER NOT NULL, `download` INTEGER NOT NULL, `total` INTEGER NOT NULL, `expire` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `profileOrder` INTEGER NOT NULL, `ageSecretKey` TEXT, `desyncSettings` TEXT, PRIMARY KEY(`uuid`))")
                // Same shape as imported but with no foreign keys, so one uuid can sit in pending
                // and imported at once, and deleting either row leaves the other untouched.
                db.execSQL("CREATE TABLE IF NOT EXISTS `pending` (`uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `source` TEXT NOT NULL, `interval` INTEGER NOT NULL, `upload` INTEGER NOT NULL, `download` INTEGER NOT NULL, `total` INTEGER NOT NULL, `expire` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `profileOrder` INTEGER NOT NULL, `ageSecretKey` TEXT, `desyncSettings` TEXT, PRIMARY KEY(`uuid`))")
                // With foreign keys on, ON UPDATE CASCADE rewrites selections.uuid when an
                // imported uuid changes, and ON DELETE CASCADE removes the matching selection rows
                // when an imported row is deleted.
                db.execSQL("CREATE TABLE IF NOT EXISTS `selections` (`uuid` TEXT NOT NULL, `proxy` TEXT NOT NULL, `selected` TEXT NOT NULL, PRIMARY KEY(`uuid`, `proxy`), FOREIGN KEY(`uuid`) REFERENCES `imported`(`uuid`) ON UPDATE CASCADE ON DELETE CASCADE )")
                // room_master_table stores the identity hash that later opens compare against
                // IDENTITY_HASH.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE on a fixed primary key keeps exactly one row, so rerunning
                // creation overwrites the stored hash rather than adding a second one.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            // Used when Room rebuilds the schema destructively; only the three data tables are
            // dropped, and room_master_table survives to be rewritten by createAllTables.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `imported`")
                db.execSQL("DROP TABLE IF EXISTS `pending`")
                db.execSQL("DROP TABLE IF EXISTS `selections`")
                // mCallbacks is null when the builder registered no callbacks, and the safe call
                // then skips notification entirely.
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            // Reached only after createAllTables on a new file, so callbacks can seed rows into
            // tables that already exist.
            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                // SQLite keeps foreign key enforcement per connection and off by default, so it is
                // set on every open; without it the CASCADE rules on selections never fire and
                // orphaned selection rows remain.
                db.execSQL("PRAGMA foreign_keys = ON")
                // Installs the invalidation tracker's bookkeeping on this connection so writes to
                // the three tables can reach observers.
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            // Clears Room's FTS sync triggers before any migration runs, so migration steps alter
            // tables without those triggers firing.
            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            // Nothing follows a migration; validation still runs afterwards through
            // onValidateSchema.
            override fun onPostMigrate(db: SupportSQLiteDatabase) {
            }

            /**
             * Checks the database against the expected shape of the imported, pending and selections
             * tables, in that order. Each expected TableInfo is compared with one read from db; the
             * first mismatch returns an invalid ValidationResult with a message showing expected
             * and found, and only when all three match is a valid result with no message returned.
             */
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Thirteen columns: uuid is the single primary key, all other text and integer columns
                // are NOT NULL except ageSecretKey and desyncSettings. A change to the Imported
                // entity's fields must be mirrored here or validation fails.
                val _columnsImported = HashMap<String, Column>(13)
                // primaryKeyPosition counts 1-based places in the key, and 0 means not in the key.
                // Here uuid is place 1 of a one-column key, while selections later uses 1 for uuid
                // and 2 for proxy.
                _columnsImported["uuid"] =
                    Column(
                        name = "uuid",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 1,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["name"] =
                    Column(
                        name = "name",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["type"] =
                    Column(
                        name = "type",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["source"] =
                    Column(
                        name = "source",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["interval"] =
                    Column(
                        name = "interval",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["upload"] =
                    Column(
                        name = "upload",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["download"] =
                    Column(
                        name = "download",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["total"] =
                    Column(
                        name = "total",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["expire"] =
                    Column(
                        name = "expire",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["createdAt"] =
                    Column(
                        name = "createdAt",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["profileOrder"] =
                    Column(
                        name = "profileOrder",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                // notNull = false matches the missing NOT NULL in the CREATE statement; flipping
                // either side alone makes the comparison fail.
                _columnsImported["ageSecretKey"] =
                    Column(
                        name = "ageSecretKey",
                        type = "TEXT",
                        notNull = false,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsImported["desyncSettings"] =
                    Column(
                        name = "desyncSettings",
                        type = "TEXT",
                        notNull = false,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                // Empty sets: the expected table has no foreign keys and no indices.
                val _foreignKeysImported = HashSet<ForeignKey>(0)
                val _indicesImported = HashSet<Index>(0)
                // The expected table is assembled from the column map and the two empty sets, and
                // this object is what gets compared against the table found on disk.
                val _infoImported =
                    TableInfo(
                        name = "imported",
                        columns = _columnsImported,
                        foreignKeys = _foreignKeysImported,
                        indices = _indicesImported
                    )
                // Reads the actual columns, keys and indices from the open file, so the result
                // reflects the table as it exists on disk rather than the CREATE text.
                val _existingImported =
                    TableInfo.read(db, "imported")
                // Returns at the first table that differs, so later tables are not inspected.
                if (!_infoImported.equals(_existingImported)) {
                    // The message names the table and its entity class, then prints the expected
                    // and found TableInfo on separate lines; trimMargin strips everything up to
                    // each leading bar.
                    return RoomOpenHelper.ValidationResult(
                        expectedFoundMsg =
                        """
                    |imported(com.github.kr328.clash.service.data.Imported).
                    | Expected:
                    |${_infoImported}
                    | Found:
                    |${_existingImported}
                    """.trimMargin(),
                        isValid = false
                    )
                }
                // pending expects the same thirteen columns, types, nullability and primary key as
                // imported.
                val _columnsPending = HashMap<String, Column>(13)
                _columnsPending["uuid"] =
                    Column(
                        name = "uuid",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 1,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["name"] =
                    Column(
                        name = "name",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["type"] =
                    Column(
                        name = "type",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["source"] =
                    Column(
                        name = "source",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["interval"] =
                    Column(
                        name = "interval",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["upload"] =
                    Column(
                        name = "upload",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["download"] =
                    Column(
                        name = "download",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["total"] =
                    Column(
                        name = "total",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["expire"] =
                    Column(
                        name = "expire",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["createdAt"] =
                    Column(
                        name = "createdAt",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["profileOrder"] =
                    Column(
                        name = "profileOrder",
                        type = "INTEGER",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["ageSecretKey"] =
                    Column(
                        name = "ageSecretKey",
                        type = "TEXT",
                        notNull = false,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsPending["desyncSettings"] =
                    Column(
                        name = "desyncSettings",
                        type = "TEXT",
                        notNull = false,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                // Unlike selections, pending expects no foreign keys, so a stray constraint on the
                // disk table counts as a mismatch.
                val _foreignKeysPending = HashSet<ForeignKey>(0)
                val _indicesPending = HashSet<Index>(0)
                val _infoPending =
                    TableInfo(
                        name = "pending",
                        columns = _columnsPending,
                        foreignKeys = _foreignKeysPending,
                        indices = _indicesPending
                    )
                val _existingPending =
                    TableInfo.read(db, "pending")
                // Only reached once imported has matched.
                if (!_infoPending.equals(_existingPending)) {
                    return RoomOpenHelper.ValidationResult(
                        expectedFoundMsg =
                        """
                    |pending(com.github.kr328.clash.service.data.Pending).
                    | Expected:
                    |${_infoPending}
                    | Found:
                    |${_existingPending}
                    """.trimMargin(),
                        isValid = false
                    )
                }
                // A two-column primary key, uuid at position 1 and proxy at position 2, so each uuid
                // can hold one row per proxy.
                val _columnsSelections = HashMap<String, Column>(3)
                _columnsSelections["uuid"] =
                    Column(
                        name = "uuid",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 1,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsSelections["proxy"] =
                    Column(
                        name = "proxy",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 2,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                _columnsSelections["selected"] =
                    Column(
                        name = "selected",
                        type = "TEXT",
                        notNull = true,
                        primaryKeyPosition = 0,
                        defaultValue = null,
                        createdFrom = TableInfo.CREATED_FROM_ENTITY
                    )
                // uuid references imported.uuid with CASCADE on delete and update; when SQLite
                // enforces foreign keys, removing an imported row also removes its selections.
                val _foreignKeysSelections = HashSet<ForeignKey>(1)
                // columnNames and referenceColumnNames pair up by position, so the first local
                // column, uuid, points at imported.uuid.
                _foreignKeysSelections.add(
                    ForeignKey(
                        referenceTable = "imported",
                        onDelete = "CASCADE",
                        onUpdate = "CASCADE",
                        columnNames = listOf("uuid"),
                        referenceColumnNames = listOf("uuid")
                    )
                )
                // No indices are declared; the two-column primary key is enough for lookups by
                // uuid and proxy.
                val _indicesSelections = HashSet<Index>(0)
                val _infoSelections =
                    TableInfo(
                        name = "selections",
                        columns = _columnsSelections,
                        foreignKeys = _foreignKeysSelections,
                        indices = _indicesSelections
                    )
                val _existingSelections =
                    TableInfo.read(db, "selections")
                // The last check; a mismatch here still returns before the success result below.
                if (!_infoSelections.equals(_existingSelections)) {
                    return RoomOpenHelper.ValidationResult(
                        expectedFoundMsg =
                        """
                    |selections(com.github.kr328.clash.service.data.Selection).
                    | Expected:
                    |${_infoSelections}
                    | Found:
                    |${_existingSelections}
                    """.trimMargin(),
                        isValid = false
                    )
                }
                // All three tables matched, so success carries no message.
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        // config.name picks the file the helper opens, and openCallback makes every open go
        // through the delegate above.
        val sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openCallback)
            .build()
        // The factory from the configuration decides which SQLite helper implementation actually
        // opens the file.
        return config.sqliteOpenHelperFactory.create(sqliteConfig)
    }

    /**
     * The two empty maps mean no shadow tables and no views; the three names are the tables whose
     * writes notify observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(0), HashMap(0), "imported", "pending", "selections")

    /**
     * Deletes every row but keeps the schema and room_master_table, so the next open needs no
     * re-creation.
     */
    override fun clearAllTables() {
        // Throws when called on the main thread, since the deletes, checkpoint and VACUUM block.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            // Postpones foreign key checks until commit, so the three deletes can run in any
            // order; since every table ends empty, no reference is left to violate at commit.
            db.execSQL("PRAGMA defer_foreign_keys = TRUE")
            // With enforcement on, this delete already cascades to selections, and the later
            // delete clears whatever remains.
            db.execSQL("DELETE FROM `imported`")
            db.execSQL("DELETE FROM `pending`")
            db.execSQL("DELETE FROM `selections`")
            setTransactionSuccessful()
        } finally {
            // endTransaction sits in finally so the transaction closes even when a delete throws;
            // without setTransactionSuccessful it rolls back.
            endTransaction()
            // A FULL checkpoint copies the write-ahead log into the main file; the returned cursor
            // is closed at once because only the side effect matters.
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // VACUUM fails inside a transaction, so it is skipped when this call ran inside an
            // outer transaction still open after endTransaction.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM")
            }
        }
    }

    /**
     * Returns the cached lazy instance, so every call yields the same object.
     */
    override fun importedDao(): ImportedDao = importedDao

    override fun pendingDao(): PendingDao = pendingDao

    override fun selectionDao(): SelectionDao = selectionDao

    /**
     * Private, so the hash is used only by this class's open helper and table creation.
     */
    private companion object {
        /** Names this schema in room_master_table; a file made for another schema is refused. */
        const val IDENTITY_HASH = "5b0e6f1d3c8a4e27b9f0a1c2d3e4f506"
    }
}
