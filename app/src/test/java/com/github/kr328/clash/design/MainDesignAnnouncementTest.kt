/*
 * Covers two parts of MainDesign. An announcement that starts with "base64:" is decoded, shown in
 * the preview with its line break as a space, and marked new until the card is tapped. After the
 * tap, setting the same announcement again shows no dot, and blank text hides the card. A brand
 * holder fills in the operator name, its renew button hands the renew URL to onOpenBrandUrl, and
 * an empty holder leaves no primary proxy group.
 */
package com.github.kr328.clash.design

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import com.github.kr328.clash.common.branding.BrandManifest
import com.github.kr328.clash.design.branding.BrandHolder
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainDesignAnnouncementTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun encodedAnnouncementShowsUnreadUntilOpened() {
        val design = MainDesign(context)
        val uuid = UUID.randomUUID()
        val text = "base64:" + Base64.getEncoder().encodeToString("Maintenance\ntonight".toByteArray())
        // The same arguments are used each time, so the second show is the announcement that was
        // just opened.
        val show = suspend { design.setAnnouncement(text, null, null, {}, {}, "work", uuid) }

        onMain(design) { show() }
        assertEquals(View.VISIBLE, design.binding.mainAnnouncementCard.visibility)
        assertEquals("Maintenance tonight", design.binding.mainAnnouncementPreview.text.toString())
        assertEquals(View.VISIBLE, design.binding.mainAnnouncementNewDot.visibility)

        // The tap alone is not checked; the dot is read after the announcement is shown again.
        design.binding.mainAnnouncementCard.performClick()
        onMain(design) { show() }
        assertEquals(View.GONE, design.binding.mainAnnouncementNewDot.visibility)

        onMain(design) { design.setAnnouncement(" ", null, null, {}, {}, "work", uuid) }
        assertEquals(View.GONE, design.binding.mainAnnouncementCard.visibility)
    }

    @Test
    fun brandRenewButtonOpensItsLink() {
        val design = MainDesign(context)
        val opened = mutableListOf<String>()
        // URLs are collected here instead of being opened.
        design.onOpenBrandUrl = { opened += it }

        design.applyBrandHolder(BrandHolder(BrandManifest(name = "Acme", renewUrl = "https://acme.example/renew")))
        assertEquals("Acme", design.binding.operatorName.text.toString())
        design.binding.operatorRenewButton.performClick()
        assertEquals(listOf("https://acme.example/renew"), opened)

        design.applyBrandHolder(BrandHolder())
        assertEquals(null, design.profileAdapter.primaryProxyGroup)
    }

    /**
     * Launches the block in the design's scope and alternates idling the main looper with a 5 ms
     * sleep until the job completes.
     */
    private fun onMain(design: MainDesign, block: suspend () -> Unit) {
        val job = design.launch { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
