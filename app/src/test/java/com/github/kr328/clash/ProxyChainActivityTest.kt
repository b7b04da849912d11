/*
 * The proxy chain screen on an imported profile (served on this machine): a dialer chain set on a
 * proxy is previewed, then shows in the list and in the profile's YAML; clear-all removes it.
 */
package com.github.kr328.clash

import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.ProxyChainDesign
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProxyChainActivityTest : ServedProfileTest() {
    @Test
    fun chainIsSetAfterItsPreviewAndClearAllRemovesIt() {
        val uuid = importProfile()
        val intent = ProxyChainActivity::class.intent.apply { setUUID(uuid) }
        val activity = Robolectric.buildActivity(ProxyChainActivity::class.java, intent).setup().get()
        await("screen") { activity.design != null }
        val design = activity.design!!

        design.requests.trySend(ProxyChainDesign.Request.Set("a", "b"))
        confirmPreview()
        await("chain listed") { design.chains.map { it.target to it.dialer } == listOf("a" to "b") }
        assertTrue(profiles { readConfigYaml(uuid) }!!.contains("dialer-proxy: b"))

        activity.findViewById<android.view.View>(R.id.proxy_chain_clear_all).performClick()
        confirmPreview()
        await("chains cleared") { design.chains.isEmpty() }
        assertFalse(profiles { readConfigYaml(uuid) }!!.contains("dialer-proxy"))
    }
}
