/*
 * The request history screen shows the entries the service holds while it is open, narrows them
 * by the search text, and exports the entries shown as CSV (fields with a comma or quote quoted).
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.RequestHistoryEntry
import com.github.kr328.clash.service.model.RequestHistoryRepository
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Puts two entries in the service's shared request store, binds a real RemoteService binder into
 * the test process, then drives RequestHistoryActivity's design through loading, search and CSV
 * export, reading the exported file back. The store is one shared object guarded by its own
 * monitor, so both the seeding and the clear in tearDown lock it. The binder has to be registered
 * for bindService before the activity is built. await then hands it again to every bound
 * connection on each polling round.
 */
@RunWith(RobolectricTestRunner::class)
class RequestHistoryActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)
    /**
     * Built once per test instance from a freshly created RemoteService, and `!!` makes
     * construction itself fail if onBind returns null.
     */
    private val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!

    @After
    fun tearDown() {
        // The store outlives the test instance, so without this clear the two entries would appear
        // in any later test that reads it.
        synchronized(RequestHistoryRepository.store) { RequestHistoryRepository.store.lastAccepted.clear() }
    }

    /**
     * Polls at most 1500 rounds of about 20 ms each and then returns quietly, so the assertion
     * after each call is what reports a timeout.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1500) {
            // Connections opened since the previous round also receive the binder, whenever the
            // activity happens to bind.
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            // Gives work running off the main looper time to finish before the next check.
            Thread.sleep(10)
        }
    }

    @Test
    fun showsSearchesAndExportsEntries() {
        synchronized(RequestHistoryRepository.store) {
            // This host contains a comma, so the export must quote it. Entry 2's process contains
            // quotes, which must be doubled.
            RequestHistoryRepository.store.lastAccepted["1"] =
                RequestHistoryEntry(id = "1", timestamp = 0, host = "a,b.example", network = "tcp", proxy = "DIRECT")
            RequestHistoryRepository.store.lastAccepted["2"] =
                RequestHistoryEntry(id = "2", timestamp = 0, host = "other.test", process = "say \"hi\"", status = "closed")
        }
        // Must precede building the activity, or its bindService call would not resolve to this
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        val activity = Robolectric.buildActivity(RequestHistoryActivity::class.java).setup().get()
        val design = activity.design!!
        await { design.adapter.itemCount == 2 }
        assertEquals(2, design.adapter.itemCount)

        // Upper-case "EXAMPLE" still keeps entry 1 ("a,b.example") while dropping "other.test", so
        // the search ignores case.
        design.binding.requestHistorySearch.setText("EXAMPLE")
        assertEquals(listOf("1"), design.adapter.entries.map { it.id })
        // Clearing the search restores both entries, so the export covers two rows.
        design.binding.requestHistorySearch.setText("")

        val out = File(app.cacheDir, "requests.csv")
        // Export starts a document-picker activity for a result, which the test answers below with
        // a file in the cache directory.
        design.binding.btnRequestHistoryExport.performClick()
        await { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(out)))
        // The file is written asynchronously after the result arrives, so the test waits for
        // content before reading it.
        await { out.exists() && out.length() > 0 }
        // Timestamp 0 prints as the UTC epoch with milliseconds. Entry 1 had no status and prints
        // as "active". Unset fields stay empty, and "say \"hi\"" becomes "say ""hi""" inside
        // quotes.
        assertEquals(
            listOf(
                "timestamp,status,network,host,destination,rule,rule_payload,proxy,process,uid,id",
                "1970-01-01T00:00:00.000Z,active,tcp,\"a,b.example\",,,,DIRECT,,,1",
                "1970-01-01T00:00:00.000Z,closed,,other.test,,,,,\"say \"\"hi\"\"\",,2",
            ),
            out.readLines(),
        )
    }
}
