/*
 * The service process's Room database of imported and pending profiles and saved proxy
 * selections, and the DAO accessors the service code calls without arguments. The database file
 * is opened on first use in the Context the service registers with [Database.init].
 */
package com.github.kr328.clash.service.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

abstract class Database : RoomDatabase() {
    abstract fun importedDao(): ImportedDao

    abstract fun pendingDao(): PendingDao

    abstract fun selectionDao(): SelectionDao

    companion object {
        @Volatile
        private var context: Context? = null

        /** Registers the Context the database is opened in; the service calls it on creation. */
        fun init(context: Context) {
            this.context = context.applicationContext ?: context
        }

        /** The database, built on first use in the Context given to [init]. */
        val database: Database by lazy {
            val context = checkNotNull(context) { "Database.init was not called" }
            Room.databaseBuilder(context, Database::class.java, "profiles").build()
        }
    }
}

/** The DAO of the `imported` table. */
fun ImportedDao(): ImportedDao = Database.database.importedDao()

/** The DAO of the `pending` table. */
fun PendingDao(): PendingDao = Database.database.pendingDao()

/** The DAO of the `selections` table. */
fun SelectionDao(): SelectionDao = Database.database.selectionDao()
