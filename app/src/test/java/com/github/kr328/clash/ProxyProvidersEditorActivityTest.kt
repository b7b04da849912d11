/*
 * The proxy providers editor on the active profile (served on this machine, with one proxy
 * provider): a source that is not http(s) is refused; a provider label edited in a row is saved
 * after its YAML preview, lands in the profile and the engine reloads the providers. Also the
 * merged group: added after its preview, listed, then removed.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.ProxyProviderMergedGroupDesign
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.loadYaml
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.nemu.clashfest.clash.alpha.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The opt-in is for Deferred.getCompleted in call.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ProxyProvidersEditorActivityTest : ServedProfileTest() {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // A new server is built before each test on a free port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Each path's body is built per request by its lambda, so /sub.yaml can include
            // address.port, which is known only after binding.
            fun serve(path: String, body: () -> String) = createContext(path) { ex ->
                val bytes = body().toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            serve("/nodes.yaml") { "proxies:\n  - {name: n1, type: socks5, server: 127.0.0.1, port: 1}\n" }
            // Declares one http provider, airport, that points at /nodes.yaml on this same server,
            // and group G that uses it.
            serve("/sub.yaml") {
                "proxy-providers:\n  airport: {type: http, url: 'http://127.0.0.1:${address.port}/nodes.yaml', " +
                    "interval: 3600, path: ./providers/airport.yaml}\n" +
                    "proxy-groups:\n  - {name: G, type: select, use: [airport]}\nrules:\n  - MATCH,G\n"
            }
            start()
        }
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    /**
     * Runs a suspend block on the IO dispatcher and waits for it. getCompleted then returns the
     * block's value or throws the block's exception.
     */
    private fun <T> call(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        await("call") { job.isCompleted }
        return job.getCompleted()
    }

    /**
     * The profile is created, committed and then set active, in that order, because setActive
     * takes the record queried after the commit.
     */
    private fun importProfile(): UUID = call {
        withProfile {
            create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/sub.yaml")
                .also { commit(it, null); setActive(queryByUUID(it)!!) }
        }
    }

    private fun confirmPreview(after: AlertDialog? = null) {
        var preview: AlertDialog? = null
        // The latest dialog may still be the one given as after, or nothing yet, until the preview
        // appears. Only a different dialog that is showing counts.
        await("preview") { preview = ShadowDialog.getLatestDialog() as? AlertDialog; preview !== after && preview?.isShowing == true }
        preview!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun editedLabelIsSavedAfterItsPreviewAndTheEngineReloads() {
        val uuid = importProfile()
        // The service is created and given one start command, and the wait then checks that the
        // engine is running.
        val engine = Robolectric.buildService(ClashService::class.java, Intent(app, ClashService::class.java)).create().startCommand(0, 1)
        await("running") { Remote.broadcasts.clashRunning }
        val intent = ProxyProvidersEditorActivity::class.intent.apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(ProxyProvidersEditorActivity::class.java, intent).setup().get()
        await("rows") { activity.design?.rows?.map { it.title } == listOf("airport") }

        val list = activity.findViewById<RecyclerView>(R.id.proxy_providers_rows)
        // Waits until the RecyclerView has bound a holder for the first row.
        await("row shown") { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val url = row.findViewById<EditText>(R.id.proxy_provider_url).text.toString()
        // A source that is not http(s) is refused before any preview.
        row.findViewById<EditText>(R.id.proxy_provider_url).setText("ftp://127.0.0.1/x")
        activity.findViewById<android.view.View>(R.id.proxy_providers_save).performClick()
        // Idles the main looper for 100 ms, long enough for a preview to appear. No dialog at all
        // means the ftp source was refused before any preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertNull(ShadowDialog.getLatestDialog())
        row.findViewById<EditText>(R.id.proxy_provider_url).setText(url)
        row.findViewById<EditText>(R.id.proxy_provider_title).setText("  My airport ")
        // The row's title is stored trimmed: "  My airport " becomes "My airport".
        assertEquals("My airport", activity.design!!.rows.single().title)
        activity.findViewById<android.view.View>(R.id.proxy_providers_save).performClick()
        confirmPreview()

        await("saved") { activity.isFinishing }
        // The saved labels map the provider key sub1 to the edited label. The YAML and the
        // engine's provider list are then expected to use the key sub1 rather than airport.
        assertEquals("{\"sub1\":\"My airport\"}", call { withProfile { readProxyProviderLabelsJson(uuid) } })
        assertTrue(call { withProfile { readConfigYaml(uuid) } }!!.contains("sub1:"))
        await("reloaded") { call { withClash { queryProviders().map { it.name } } } == listOf("sub1") }
        engine.destroy()
    }

    @Test
    fun mergedGroupIsAddedAfterItsPreviewAndRemoved() {
        val uuid = importProfile()
        // sub1 has no subscription URL, so the merged group is built from sub2 alone.
        call {
            withProfile {
                // sub1 is a file provider and sub2 an http one, so only sub2 has a subscription
                // URL.
                replaceProxyProvidersYaml(uuid, "sub1: {type: file, path: ./local.yaml}\nsub2: {type: http, url: 'http://127.0.0.1:1/x', interval: 3600}")
            }
        }
        val intent = ProxyProviderMergedGroupActivity::class.intent.apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(ProxyProviderMergedGroupActivity::class.java, intent).setup().get()
        // Each line of the summary is a provider key, a dash and its label.
        await("keys") { activity.design?.summaryKeys?.text?.toString() == "sub1 — sub1\nsub2 — sub2" }
        val design = activity.design!!

        design.requests.trySend(ProxyProviderMergedGroupDesign.Request.SaveGroup)
        var named: AlertDialog? = null
        await("name dialog") { named = ShadowDialog.getLatestDialog() as? AlertDialog; named?.isShowing == true }
        named!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Passing the name dialog keeps it from being mistaken for the preview that follows.
        confirmPreview(named)
        // Reads the group names from the list's child views in display order.
        fun groups() = (0 until design.mergedExistingList.childCount).map {
            design.mergedExistingList.getChildAt(it).findViewById<android.widget.TextView>(R.id.group_name).text.toString()
        }
        await("group listed") { groups() == listOf("G", "MainGroup") }
        val config = loadYaml(call { withProfile { readConfigYaml(uuid) } }!!) as Map<*, *>
        val merged = (config["proxy-groups"] as List<*>).map { it as Map<*, *> }.single { it["name"] == "MainGroup" }
        // The parsed YAML shows that MainGroup uses sub2 alone.
        assertEquals(listOf("sub2"), merged["use"])

        // Child 1 is MainGroup, given the order checked above.
        design.mergedExistingList.getChildAt(1).findViewById<android.view.View>(R.id.btn_remove).performClick()
        var confirm: AlertDialog? = null
        // The confirmation must be a new dialog, not the name dialog that was last on screen.
        await("confirm") { confirm = ShadowDialog.getLatestDialog() as? AlertDialog; confirm !== named && confirm?.isShowing == true }
        confirm!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        confirmPreview(confirm)
        await("group removed") { groups() == listOf("G") }
    }
}
