/*
 * The connections screen with the engine's stand-in (no traffic): it shows no open connection,
 * zero totals and the engine's memory, and close-all, once confirmed, reports how many it closed; the search and the
 * network filter narrow the rows shown.
 */
package com.github.kr328.clash

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.kr328.clash.core.model.ConnectionTracker
import com.github.kr328.clash.core.model.ConnectionsSnapshot
import com.github.kr328.clash.service.RemoteService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog

@RunWith(RobolectricTestRunner::class)
class ConnectionsActivityTest {
    /**
     * Field initialisers run again for each test method, so every test gets its own RemoteService,
     * created through Robolectric in the JVM; the `!!` fails the test setup if `onBind` returns
     * null.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)
    /**
     * The binder is the one the service hands out itself, so the activity talks to a real
     * RemoteService in the same process.
     */
    private val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!

    /**
     * Polls up to 1500 rounds. Each round hands the binder again to every connection bound so far,
     * so a bind made after the last round is still served. It then runs 10 ms of main-looper time
     * and returns as soon as the condition holds. It returns silently when time runs out, so the
     * assertion after each call is what fails.
     */
    private fun await(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
    }

    /** The first TextView under [view] showing [text], or null. */
    private fun find(view: View, text: String): TextView? = when {
        // Only an exact match on the whole text counts, so a longer line containing the wanted
        // text is not found.
        view is TextView && view.text.toString() == text -> view
        // Searches depth-first in child order; `firstNotNullOfOrNull` stops at the first hit.
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun showsNoConnectionsAndCloseAllReportsTheCount() {
        // The binder must be registered before the activity is built, or its `bindService` call
        // would get nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        val activity = Robolectric.buildActivity(ConnectionsActivity::class.java).setup().get()
        val binding = activity.design!!.binding
        await { binding.connectionsActiveValue.text.toString() == "0" }
        assertEquals("0", binding.connectionsActiveValue.text.toString())
        // The first character must be a non-zero digit and the text must end in B, so "12 MiB"
        // passes and "0 B" fails; the memory figure must be non-zero.
        assertTrue(binding.connectionsMemoryValue.text.matches(Regex("[1-9].*B")))
        assertEquals(View.VISIBLE, binding.connectionsEmptyHint.visibility)

        binding.btnConnectionsCloseAll.performClick()
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The result text is searched anywhere under the decor view, once the positive button has
        // confirmed the dialog.
        await { find(activity.window.decorView, "Closed 0 connections") != null }
        assertNotNull(find(activity.window.decorView, "Closed 0 connections"))
    }

    @Test
    fun searchAndFilterNarrowTheRows() {
        // No service is bound here, so the only rows are the ones patched in below.
        val design = Robolectric.buildActivity(ConnectionsActivity::class.java).setup().get().design!!
        fun conn(id: String, network: String, host: String) =
            ConnectionTracker(id, ConnectionTracker.Metadata(network = network, host = host), chains = listOf("DIRECT"))
        design.patchSnapshot(
            ConnectionsSnapshot(connections = listOf(conn("1", "tcp", "Example.com"), conn("2", "udp", "example.org"))),
        )
        val ids = { design.adapter.connections.map { it.id } }
        // "EXAMPLE" differs in case from both hosts, and both rows stay, so the search ignores
        // case.
        design.binding.connectionsSearch.setText("EXAMPLE")
        assertEquals(listOf("1", "2"), ids())
        // The listener is called directly with position 2 and no parent or view; afterwards only
        // the udp connection remains.
        design.binding.connectionsFilterDropdown.onItemClickListener.onItemClick(null, null, 2, 0)
        assertEquals(listOf("2"), ids())
        // The udp filter stays on, and no host matches "nothing", so the empty hint must show.
        design.binding.connectionsSearch.setText("nothing")
        assertEquals(View.VISIBLE, design.binding.connectionsEmptyHint.visibility)
    }
}
