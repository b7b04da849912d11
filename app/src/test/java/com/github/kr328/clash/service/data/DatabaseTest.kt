/*
 * Tests the service database through its DAOs: profile rows, order, selections and their cascade,
 * the schema check on a file that already has tables.
 */
package com.github.kr328.clash.service.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.github.kr328.clash.service.model.Profile
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * This in-memory database is new for each test instance and closed after it, so rows never
     * carry over between tests.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, Database::class.java).build()

    @After
    fun close() = db.close()

    /**
     * The numeric columns get distinct filler values, so a round trip that swaps or drops one of
     * them fails the equality check. The order argument sets profileOrder.
     */
    private fun imported(uuid: UUID, name: String, order: Long) =
        Imported(uuid, name, Profile.Type.Url, "http://127.0.0.1/$name", 0, 1, 2, 3, 4, 5, order, null, null)

    @Test
    fun importedAndPendingRowsRoundTrip() = runBlocking(Dispatchers.IO) {
        val importedDao = db.importedDao()
        val pendingDao = db.pendingDao()
        val a = imported(UUID.randomUUID(), "a", 1)
        val b = imported(UUID.randomUUID(), "b", 0)
        importedDao.insert(a)
        importedDao.insert(b)
        // The pending row shares a's UUID and stands beside the imported row instead of replacing
        // it.
        val pending = Pending(a.uuid, "a2", Profile.Type.File, "", 0, 0, 0, 0, 0, desyncSettings = "{}")
        pendingDao.insert(pending)

        assertEquals(a, importedDao.queryByUUID(a.uuid))
        assertEquals(pending, pendingDao.queryByUUID(a.uuid))
        // queryUuids sorts by profileOrder. b has 0 and a has 1, so b comes first.
        assertEquals(listOf(b.uuid, a.uuid), importedDao.queryUuids().map { it.uuid })

        importedDao.setImportedAt(a.uuid, -1)
        importedDao.update(b.copy(name = "renamed"))
        pendingDao.setPendingAt(a.uuid, 7)
        // setImportedAt gave a -1, so a now sorts before b at 0.
        assertEquals(listOf(a.uuid, b.uuid), importedDao.queryUuids().map { it.uuid })
        assertEquals("renamed", importedDao.queryByUUID(b.uuid)?.name)
        assertEquals(7L, pendingDao.queryAll().single().profileOrder)

        pendingDao.remove(a.uuid)
        importedDao.remove(b.uuid)
        assertNull(pendingDao.queryByUUID(a.uuid))
        // a's order is still -1, so copying in the original 1 lets the remaining row equal a.
        assertEquals(listOf(a), importedDao.queryAll().map { it.copy(profileOrder = 1) })
    }

    @Test
    fun selectionsAreReplacedRemovedAndFollowTheirProfile() = runBlocking(Dispatchers.IO) {
        val profile = imported(UUID.randomUUID(), "p", 0)
        db.importedDao().insert(profile)
        val selections = db.selectionDao()
        // A second selection for the same group replaces the first. Removing GLOBAL then leaves
        // only Auto pointing to JP.
        selections.setSelected(Selection(profile.uuid, "Auto", "HK"))
        selections.setSelected(Selection(profile.uuid, "Auto", "JP"))
        selections.setSelected(Selection(profile.uuid, "GLOBAL", "Auto"))
        selections.removeSelected(profile.uuid, "GLOBAL")
        assertEquals(listOf(Selection(profile.uuid, "Auto", "JP")), selections.querySelections(profile.uuid))

        db.importedDao().remove(profile.uuid)
        // Removing the profile also removes its selections.
        assertEquals(emptyList<Selection>(), selections.querySelections(profile.uuid))
    }

    @Test
    fun tablesCreatedInAFileWithOtherTablesPassTheSchemaCheck() = runBlocking(Dispatchers.IO) {
        // Plain SQLite creates the file with an unrelated table before Room sees it.
        val file = context.getDatabasePath("existing.db").apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { it.execSQL("CREATE TABLE other (id INTEGER)") }

        val opened = Room.databaseBuilder(context, Database::class.java, file.path).build()
        try {
            // Room opens the file at the first query. An empty list here shows that its tables
            // were created beside other and passed validation.
            assertEquals(emptyList<Imported>(), opened.importedDao().queryAll())
        } finally {
            opened.close()
        }
    }
}
