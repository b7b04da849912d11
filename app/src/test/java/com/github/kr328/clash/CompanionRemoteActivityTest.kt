/*
 * The companion controller against an agent of this app on the loopback (engine and gateway in
 * this process): a scanned pairing code is saved and listed, one with a bad token refused; the
 * remote-control screen shows the agent's state, drives its engine (mode, node, connections),
 * follows its event stream, renames the agent and forgets it.
 */
package com.github.kr328.clash

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.companion.agent.CompanionGatewayService
import com.github.kr328.clash.companion.controller.CompanionClient
import com.github.kr328.clash.companion.controller.ControllerStore
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.CompanionRemoteDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.google.android.material.button.MaterialButtonToggleGroup
import com.nemu.clashfest.clash.alpha.R
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class CompanionRemoteActivityTest : ServedProfileTest() {
    private var engine: ServiceController<ClashService>? = null
    private var gateway: ServiceController<CompanionGatewayService>? = null

    @After
    fun stopServices() {
        gateway?.destroy()
        engine?.destroy()
    }

    /** The TextViews under [root] whose text is [text]. */
    private fun views(root: View, text: String): List<View> = when (root) {
        is TextView -> listOfNotNull(root.takeIf { it.text.toString() == text })
        is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), text) }
        else -> emptyList()
    }

    private fun shown(root: View, text: String) = views(root, text).isNotEmpty()

    private fun open(id: String): ActivityController<CompanionRemoteActivity> = Robolectric.buildActivity(
        CompanionRemoteActivity::class.java,
        Intent(app, CompanionRemoteActivity::class.java).putExtra("companion_device_id", id),
    ).setup().also { c -> await("remote design") { c.get().design != null } }

    /** Picks item [id] of the remote's overflow menu. */
    private fun menu(remote: CompanionRemoteActivity, id: Int) {
        remote.findViewById<View>(R.id.remote_menu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
    }

    @Test
    fun pairedAgentIsShownDrivenRenamedAndForgotten() {
        val uuid = importProfile()
        profiles { setActive(queryByUUID(uuid)!!) }
        engine = Robolectric.buildService(ClashService::class.java, Intent(app, ClashService::class.java)).create().startCommand(0, 1)
        await("engine") { Remote.broadcasts.clashRunning }
        gateway = Robolectric.buildService(CompanionGatewayService::class.java).create()
        val payload = CompanionGatewayService.payload(app)!!

        // Scanning: a code with a bad token says so and saves nothing; the agent's own code is
        // saved and listed.
        val companion = Robolectric.buildActivity(CompanionActivity::class.java).setup().get()
        await("companion") { companion.design != null }
        companion.onScanResult(payload.copy(token = "").toUri())
        await("refused") { shown(companion.window.decorView, app.getString(R.string.companion_pair_invalid)) }
        assertNull(ControllerStore(app).get(payload.id))
        companion.onScanResult(payload.toUri())
        await("saved") { ControllerStore(app).get(payload.id) != null }
        val list = Robolectric.buildActivity(CompanionControlActivity::class.java).setup().get()
        await("listed") { list.design?.let { shown(it.root, payload.name!!) } == true }

        // The remote shows the agent running in rule mode on the active profile.
        var controller = open(payload.id)
        var remote = controller.get()
        val segment = remote.findViewById<MaterialButtonToggleGroup>(R.id.remote_mode_segment)
        await("overview") {
            remote.findViewById<TextView>(R.id.remote_status_label).text == app.getString(R.string.main_status_connected) &&
                remote.findViewById<TextView>(R.id.remote_profile_value).text == "Sub" &&
                segment.checkedButtonId == R.id.remote_mode_rule
        }

        // Global from the screen reaches the engine; a change made elsewhere comes back through
        // the event stream.
        remote.findViewById<View>(R.id.remote_mode_global).performClick()
        await("global on the agent") { Clash.queryTunnelState().mode == TunnelState.Mode.Global && segment.checkedButtonId == R.id.remote_mode_global }
        val other = CompanionClient(ControllerStore(app).get(payload.id)!!, "other", "other")
        Executors.newSingleThreadExecutor().apply { submit { other.mode("rule") } }.shutdown()
        await("rule followed") { segment.checkedButtonId == R.id.remote_mode_rule }

        // The node picker selects on the agent.
        remote.findViewById<View>(R.id.remote_node_row).performClick()
        var picker: RecyclerView? = null
        await("picker") { picker = ShadowDialog.getLatestDialog()?.findViewById(R.id.proxy_sheet_nodes_list); picker?.adapter != null }
        @Suppress("UNCHECKED_CAST")
        val nodes = picker!!.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = (0 until nodes.itemCount).map { nodes.onCreateViewHolder(picker!!, nodes.getItemViewType(it)).also { h -> nodes.onBindViewHolder(h, it) }.itemView }
            .flatMap { views(it, "b") }.first()
        generateSequence(row) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        await("b selected on the agent") { Clash.queryGroup("G", ProxySort.Default).now == "b" }
        ShadowDialog.getLatestDialog().dismiss()

        // Closing every connection reports how many closed (the engine stand-in has none).
        remote.design!!.requests.trySend(CompanionRemoteDesign.Request.CloseConnection(null))
        await("closed count") { shown(remote.window.decorView, app.resources.getQuantityString(R.plurals.connections_closed, 0, 0)) }

        // Rename from the menu shows after reopening.
        menu(remote, 2)
        val rename = ShadowDialog.getLatestDialog() as AlertDialog
        // The field starts with the current name.
        views(rename.window!!.decorView, payload.name!!).filterIsInstance<EditText>().single().setText("Den")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("renamed") { ControllerStore(app).get(payload.id)?.name == "Den" }
        controller.pause().stop().destroy()
        controller = open(payload.id)
        remote = controller.get()
        await("new name") { shown(remote.window.decorView, app.getString(R.string.remote_tv_title, "Den")) }

        // Forget from the menu removes it from the paired list.
        menu(remote, 3)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("forgotten") { remote.isFinishing && ControllerStore(app).load().isEmpty() }
        val after = Robolectric.buildActivity(CompanionControlActivity::class.java).setup().get()
        await("list") { after.design != null }
        assertTrue(!shown(after.design!!.root, "Den"))
        controller.pause().stop().destroy()
    }
}
