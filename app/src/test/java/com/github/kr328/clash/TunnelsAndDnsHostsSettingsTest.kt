/*
 * The tunnels and DNS hosts screens on the active profile (served on this machine): opened from the
 * settings hub, a new tunnel row and a name server are written into the profile's YAML after their
 * previews.
 */
package com.github.kr328.clash

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.Clash
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TunnelsAndDnsHostsSettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val component = ComponentName(app, RemoteService::class.java)
    private lateinit var binder: IBinder

    @Before
    fun bindService() {
        binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(Intent())!!
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
    }

    @After
    fun tearDown() {
        Clash.reset()
    }

    private fun await(what: String, condition: () -> Boolean) {
        repeat(2000) {
            shadowOf(app).boundServiceConnections.forEach { it.onServiceConnected(component, binder) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    private fun <T> profiles(block: suspend com.github.kr328.clash.service.remote.IProfileManager.() -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { withProfile(block = block) }
        await("profile manager") { job.isCompleted }
        return job.getCompleted()
    }

    private fun importProfile(): UUID {
        val yaml = "proxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
            "  - {name: b, type: socks5, server: 127.0.0.1, port: 2}\n" +
            "proxy-groups:\n  - {name: G, type: select, proxies: [a, b]}\nrules:\n  - MATCH,G\n"
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/sub.yaml") { ex ->
                val body = yaml.toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            return profiles {
                create(Profile.Type.Url, "Sub", "http://127.0.0.1:${server.address.port}/sub.yaml").also { commit(it, null) }
            }
        } finally {
            server.stop(0)
        }
    }

    private fun confirmPreview() {
        var preview: AlertDialog? = null
        await("preview") { preview = ShadowDialog.getLatestDialog() as? AlertDialog; preview?.isShowing == true }
        preview!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun tunnelsCardOpensTheScreenWhoseNewRowIsWrittenAfterItsPreview() {
        val uuid = importProfile()
        profiles { setActive(queryByUUID(uuid)!!) }
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Cards in order: app, companion, geo, network, meta features, DNS hosts, tunnels, override.
        cards(hub.design!!.root)[6].performClick()
        await("tunnels screen started") { shadowOf(hub).peekNextStartedActivity() != null }
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(TunnelsSettingsActivity::class.java.name, started.component!!.className)

        val activity = Robolectric.buildActivity(TunnelsSettingsActivity::class.java, started).setup().get()
        await("screen") { activity.design != null }
        activity.findViewById<View>(R.id.tunnels_add).performClick()
        await("row bound") { activity.findViewById<View>(R.id.edit_tunnel_entry_address) != null }
        activity.findViewById<TextView>(R.id.edit_tunnel_entry_address).text = "127.0.0.1:6553"
        activity.findViewById<TextView>(R.id.edit_tunnel_entry_target).text = "1.1.1.1:53"
        activity.findViewById<View>(R.id.tunnels_save).performClick()
        confirmPreview()
        await("tunnel written") { profiles { readConfigYaml(uuid) }!!.contains("target: 1.1.1.1:53") }
    }

    @Test
    fun dnsHostsCardOpensTheScreenWhoseNameServerIsWrittenAfterItsPreview() {
        val uuid = importProfile()
        profiles { setActive(queryByUUID(uuid)!!) }
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        cards(hub.design!!.root)[5].performClick()
        await("DNS hosts screen started") { shadowOf(hub).peekNextStartedActivity() != null }
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(DnsHostsSettingsActivity::class.java.name, started.component!!.className)

        val activity = Robolectric.buildActivity(DnsHostsSettingsActivity::class.java, started).setup().get()
        await("screen") { activity.design != null }
        fun row(title: Int) = cards(activity.design!!.root).first { card -> texts(card).any { it.text == app.getString(title) } }
        await("rows ready") { row(R.string.name_server).hasOnClickListeners() }
        row(R.string.name_server).performClick()
        await("text dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.text_field)!!.text = "9.9.9.9"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        row(R.string.dns_hosts_save).performClick()
        confirmPreview()
        await("name server written") { profiles { readConfigYaml(uuid) }!!.contains("9.9.9.9") }
    }

    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun cards(view: View): List<MaterialCardView> = when (view) {
        is MaterialCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }
}
