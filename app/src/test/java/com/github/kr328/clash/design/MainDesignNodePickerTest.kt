package com.github.kr328.clash.design

import android.os.Looper
import android.view.ContextThemeWrapper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainDesignNodePickerTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun pickerShowsEngineDelaysAndSendsSelectAndPing() {
        val design = MainDesign(context)
        val profile = Profile(
            UUID.randomUUID(), "work", Profile.Type.Url, "", true, 0, 0, 0, 0, 0, 0, true, false, null, null,
        )
        val group = ProxyGroup(Proxy.Type.Selector, listOf(Proxy("hk", type = Proxy.Type.Shadowsocks), Proxy("jp", type = Proxy.Type.Shadowsocks)), "hk")
        onMain(design) { design.patchProxyDetails(mapOf("Proxy" to group)) }
        design.openNodePicker(profile)
        onMain(design) { design.patchSingleProxyDelay("Proxy", "jp", 42) }

        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.proxy_sheet_nodes_list)
        @Suppress("UNCHECKED_CAST")
        val rows = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(2, rows.itemCount)
        val jp = rows.onCreateViewHolder(list, 0).also { rows.onBindViewHolder(it, 1) }.itemView as TextView
        assertEquals("jp  42 ms", jp.text.toString())
        assertEquals(profile, design.profilePickerOpened.tryReceive().getOrNull())

        jp.performLongClick()
        assertEquals(Triple(profile, "Proxy", "jp"), design.proxyPingNodeRequests.tryReceive().getOrNull())
        jp.performClick()
        assertEquals(Triple(profile, "Proxy", "jp"), design.patchHomeProxyRequests.tryReceive().getOrNull())
    }

    /** Runs [block] in the design's (main-thread) scope and turns the main looper until it is done. */
    private fun onMain(design: MainDesign, block: suspend () -> Unit) {
        val job = design.launch { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
