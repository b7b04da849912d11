/*
 * The node picker of the active profile with two groups of three nodes: the sheet lists both
 * groups and their nodes, search narrows the rows, sort by name orders them, a tapped node is sent
 * to the dashboard's select loop, a tap on a node's delay pings it and a long tap asks for its
 * YAML, a group ping asks for that group's nodes and shows their delays (a timeout for the dead
 * one), and a custom latency target that is no URL is refused; the group layout chosen in the
 * sheet is kept for the next screen.
 */
package com.github.kr328.clash.design

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.design.adapter.PickerItem
import com.github.kr328.clash.design.adapter.ProxyNodeAdapter
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.textfield.TextInputLayout
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ProxyPickerSheetTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    /** Idles the main thread until [condition] holds (list diffs run off it). */
    private fun await(what: String, condition: () -> Boolean) {
        // Runs up to 1500 rounds, each moving the looper clock 10 ms and sleeping 5 ms of real
        // time, so about 15 s of looper time passes before the named failure.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("never: $what")
    }

    private fun onMain(design: MainDesign, block: suspend () -> Unit) {
        val job = design.launch { block() }
        // Uses await, so a block that never completes fails with "never: main" instead of hanging.
        await("main") { job.isCompleted }
    }

    @Test
    fun sheetListsSearchesSortsSelectsAndPings() {
        val design = MainDesign(context)
        val profile = Profile(UUID.randomUUID(), "Sub", Profile.Type.Url, "", true, 0, 0, 0, 0, 0, 0, true, false, null, null)
        // The first argument is the selected node; the rest are the group's node names in order.
        fun group(now: String, vararg names: String) = ProxyGroup(Proxy.Type.Selector, names.map { Proxy(it, type = Proxy.Type.Socks5) }, now)
        // Group A holds tokyo, berlin and austin with tokyo selected; group B holds b1 to b3.
        onMain(design) { design.patchProxyDetails(mapOf("A" to group("tokyo", "tokyo", "berlin", "austin"), "B" to group("b1", "b1", "b2", "b3"))) }

        // The sheet opens as a dialog, which is taken as the latest one shown.
        design.openNodePicker(profile)
        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.proxy_sheet_nodes_list)
        val nodes = list.adapter as ProxyNodeAdapter
        fun names() = nodes.currentList.filterIsInstance<PickerItem.Node>().map { it.row.proxy.name }
        fun headers() = nodes.currentList.filterIsInstance<PickerItem.Header>()
        assertEquals(listOf("A", "B"), headers().map { it.groupName })
        // Only the first group starts expanded, so B's nodes are not listed yet.
        assertEquals(listOf("tokyo", "berlin", "austin"), names())
        nodes.onHeaderToggle(headers()[1])
        // B's nodes follow A's once B's header is toggled open.
        await("B expanded") { names() == listOf("tokyo", "berlin", "austin", "b1", "b2", "b3") }

        dialog.findViewById<TextView>(R.id.proxy_sheet_search).text = "b2"
        // The search reaches into every group, leaving only b2 of the six rows.
        await("search") { names() == listOf("b2") }
        dialog.findViewById<TextView>(R.id.proxy_sheet_search).text = ""
        // Clearing the search and toggling B closed again leaves A's three nodes.
        nodes.onHeaderToggle(headers()[1])
        await("search cleared, B closed") { names().size == 3 }

        dialog.findViewById<View>(R.id.proxy_sheet_sort_button).performClick()
        // Runs the popup item with id 2; the next wait expects A's nodes in name order.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(2, 0)
        await("sorted by name") { names() == listOf("austin", "berlin", "tokyo") }

        // A fresh holder is bound at the node's current position, looked up by name each time
        // because sorting and diffs move rows.
        fun row(name: String) = nodes.onCreateViewHolder(list, 0).also { holder ->
            nodes.onBindViewHolder(holder, nodes.currentList.indexOfFirst { it is PickerItem.Node && it.row.proxy.name == name })
        }.itemView
        row("berlin").performClick()
        assertEquals(Triple(profile, "A", "berlin"), design.patchHomeProxyRequests.tryReceive().getOrNull())
        // The selection mark follows only once the updated list has been diffed in.
        await("berlin marked") { nodes.currentList.any { it is PickerItem.Node && it.row.proxy.name == "berlin" && it.row.selected } }
        // A tap on the delay capsule asks to ping that one node.
        row("tokyo").findViewById<View>(R.id.latency_capsule).performClick()
        assertEquals(Triple(profile, "A", "tokyo"), design.proxyPingNodeRequests.tryReceive().getOrNull())
        row("tokyo").performLongClick()
        assertEquals(Triple(profile, "A", "tokyo"), design.profileProxyYamlRequests.tryReceive().getOrNull())

        // Pinging a header asks for all of its group's nodes; they are compared as a set, so their
        // order is not checked.
        nodes.onHeaderPing(headers()[0])
        val ping = design.profilePingAllRequests.tryReceive().getOrNull()!!
        assertEquals("A" to setOf("tokyo", "berlin", "austin"), ping.groupName to ping.proxyNames.toSet())
        onMain(design) {
            design.setPingingProfile(profile.uuid)
            // A ping result fed in directly: tokyo at 12, berlin at 30, austin with no delay, and
            // berlin now selected.
            design.patchProxyDetails(mapOf("A" to ProxyGroup(Proxy.Type.Selector, listOf(
                Proxy("tokyo", type = Proxy.Type.Socks5, delay = 12), Proxy("berlin", type = Proxy.Type.Socks5, delay = 30),
                Proxy("austin", type = Proxy.Type.Socks5)), "berlin")))
            design.setPingingProfile(null)
        }
        fun delay(name: String) = row(name).findViewById<TextView>(R.id.proxy_delay).text.toString()
        // A node without a delay reads as "Timeout".
        await("delays") { delay("tokyo") == "12 ms" && delay("berlin") == "30 ms" && delay("austin") == "Timeout" }

        // A long tap on the ping button opens the latency target dialog.
        dialog.findViewById<View>(R.id.proxy_sheet_ping_button).performLongClick()
        val target = ShadowDialog.getLatestDialog() as AlertDialog
        // Idling lets the dialog finish showing before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        target.findViewById<TextView>(R.id.latency_target_input)!!.text = "not a url"
        target.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The refused input keeps the dialog open and puts an error on the input layout.
        assertTrue(target.isShowing)
        assertNotNull(target.findViewById<TextInputLayout>(R.id.latency_target_input_layout)!!.error)
    }

    @Test
    fun groupLayoutIsKeptAcrossRestarts() {
        val profile = Profile(UUID.randomUUID(), "Sub", Profile.Type.Url, "", true, 0, 0, 0, 0, 0, 0, true, false, null, null)
        // Each call builds a new MainDesign and opens its sheet, so state kept in one design
        // cannot carry over.
        fun layoutButton(): TextView {
            val design = MainDesign(context)
            onMain(design) { design.patchProxyDetails(mapOf("A" to ProxyGroup(Proxy.Type.Selector, listOf(Proxy("a", type = Proxy.Type.Socks5)), "a"))) }
            design.openNodePicker(profile)
            return ShadowDialog.getLatestDialog().findViewById(R.id.proxy_sheet_layout_button)
        }
        // The first sheet shows the dropdown layout, and the click switches it.
        layoutButton().apply { assertEquals(context.getString(R.string.profile_proxy_layout_dropdown), text.toString()) }.performClick()
        // A new screen (as after a restart) opens the sheet in the layout chosen last.
        assertEquals(context.getString(R.string.profile_proxy_layout_tabs), layoutButton().text.toString())
    }
}
