/*
 * The node picker of the active profile, from the launcher: after power on the server button's sheet
 * lists the engine's two groups and their nodes, a tapped node becomes the engine's selection, and a
 * ping of one node (its delay tapped) or of a group shows a delay for a node that answers and a
 * timeout for one that doesn't.
 */
package com.github.kr328.clash

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.design.adapter.PickerItem
import com.github.kr328.clash.design.adapter.ProxyNodeAdapter
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.service.ClashService
import com.nemu.clashfest.clash.alpha.R
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainNodePickerTest : ServedProfileTest() {
    @Test
    fun afterPowerOnTheSheetListsTheGroupsSelectsAndPings() {
        // The two server sockets hold free loopback ports open for the whole test, giving live and
        // live2 a listener; dead points at port 1. `use` closes both at the end.
        ServerSocket(0).use { live -> ServerSocket(0).use { live2 ->
            val uuid = importProfile(
                "proxies:\n  - {name: live, type: socks5, server: 127.0.0.1, port: ${live.localPort}}\n" +
                    "  - {name: dead, type: socks5, server: 127.0.0.1, port: 1}\n" +
                    "  - {name: live2, type: socks5, server: 127.0.0.1, port: ${live2.localPort}}\n" +
                    "proxy-groups:\n  - {name: G1, type: select, proxies: [live, dead]}\n" +
                    "  - {name: G2, type: select, proxies: [dead, live2]}\nrules:\n  - MATCH,G1\n",
            )
            profiles { setActive(queryByUUID(uuid)!!) }
            // With enableVpn off, the click leads to a ClashService start that the test then
            // builds by hand.
            UiStore(app).enableVpn = false
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val binding = activity.design!!.binding
            binding.mainPowerCard.performClick()
            await("ClashService started") {
                shadowOf(app).allStartedServices.any { it.component?.className == ClashService::class.java.name }
            }
            val started = shadowOf(app).allStartedServices.last { it.component?.className == ClashService::class.java.name }
            Robolectric.buildService(ClashService::class.java, started).create().startCommand(0, 1)
            await("connected") { binding.mainStatusLabel.text.toString() == "Connected" }
            await("start finished") { !activity.isToggleStatusInFlight }

            var row: View? = null
            // row is assigned inside the lambda. findViewHolderForAdapterPosition stays null until
            // the list has laid out its first item.
            await("profile row") { row = binding.profileList.findViewHolderForAdapterPosition(0)?.itemView; row != null }
            // Two entries mean both G1 and G2 have been read onto the design before the sheet
            // opens.
            await("groups on the design") { activity.design!!.proxyDetails.size == 2 }
            row!!.findViewById<View>(R.id.server_button).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            val list = sheet.findViewById<RecyclerView>(R.id.proxy_sheet_nodes_list)
            val nodes = list.adapter as ProxyNodeAdapter
            // Both helpers read the adapter's currentList, so they reflect the latest submitted
            // items rather than bound views.
            fun headers() = nodes.currentList.filterIsInstance<PickerItem.Header>()
            fun names() = nodes.currentList.filterIsInstance<PickerItem.Node>().map { it.row.proxy.name }
            // Only G1's nodes appear at first, so G2 starts closed; its header tap below opens it.
            await("groups listed") { headers().map { it.groupName } == listOf("G1", "G2") && names() == listOf("live", "dead") }

            // Each call creates a detached holder with view type 0 and binds the named node's
            // current position to it, so every read sees the adapter's latest data.
            fun nodeRow(name: String) = nodes.onCreateViewHolder(list, 0).also { holder ->
                nodes.onBindViewHolder(holder, nodes.currentList.indexOfFirst { it is PickerItem.Node && it.row.proxy.name == name })
            }.itemView
            // Tapping dead makes it G1's selection; the next await checks this against the engine
            // itself.
            nodeRow("dead").performClick()
            await("engine selection") { Clash.queryGroup("G1", ProxySort.Default).now == "dead" }
            // The group reading that follows a choice lands before the pings, as the user sees it.
            await("selection on the design") { activity.design!!.proxyDetails["G1"]?.now == "dead" }

            // The delay is read from a freshly bound row, not from a view that may still hold
            // older text.
            fun delay(name: String) = nodeRow(name).findViewById<TextView>(R.id.proxy_delay).text.toString()
            // Each latency capsule pings a single node: live has a listener and should show "<n>
            // ms", while dead should show "Timeout".
            nodeRow("live").findViewById<View>(R.id.latency_capsule).performClick()
            nodeRow("dead").findViewById<View>(R.id.latency_capsule).performClick()
            await("node delays") { delay("live").endsWith(" ms") && delay("dead") == "Timeout" }

            // Headers are bound with their own view type, taken from getItemViewType at that
            // index.
            fun header(index: Int) = nodes.onCreateViewHolder(list, nodes.getItemViewType(index))
                .also { nodes.onBindViewHolder(it, index) }.itemView
            // The index is looked up again before each tap, because opening G2 adds its nodes and
            // shifts positions.
            header(nodes.currentList.indexOfFirst { it is PickerItem.Header && it.groupName == "G2" })
                .findViewById<View>(R.id.group_block_header).performClick()
            await("G2 open") { "live2" in names() }
            // The group ping tests every node in G2, including dead.
            header(nodes.currentList.indexOfFirst { it is PickerItem.Header && it.groupName == "G2" })
                .findViewById<View>(R.id.group_block_ping).performClick()
            await("group delays") { delay("live2").endsWith(" ms") }
            // dead, pinged again as part of G2, still reads "Timeout".
            assertEquals("Timeout", delay("dead"))
        } }
    }
}
