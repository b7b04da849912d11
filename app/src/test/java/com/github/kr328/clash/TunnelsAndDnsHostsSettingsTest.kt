/*
 * The tunnels and DNS hosts screens on the active profile (served on this machine): opened from the
 * settings hub, a new tunnel row and a name server are written into the profile's YAML after their
 * previews.
 */
package com.github.kr328.clash

import androidx.appcompat.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * importProfile, profiles, await, confirmPreview and app are not declared here; they come from
 * ServedProfileTest.
 */
@RunWith(RobolectricTestRunner::class)
class TunnelsAndDnsHostsSettingsTest : ServedProfileTest() {
    @Test
    fun tunnelsCardOpensTheScreenWhoseNewRowIsWrittenAfterItsPreview() {
        val uuid = importProfile()
        // Both screens edit the active profile, so the imported one is made active first.
        profiles { setActive(queryByUUID(uuid)!!) }
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Cards in order: app, companion, geo, network, meta features, DNS hosts, tunnels, override.
        cards(hub.design!!.root)[6].performClick()
        // The hub starts the screen asynchronously, so the test waits until an intent is recorded.
        await("tunnels screen started") { shadowOf(hub).peekNextStartedActivity() != null }
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(TunnelsSettingsActivity::class.java.name, started.component!!.className)

        // Built from the recorded intent, so it gets whatever the hub put in it.
        val activity = Robolectric.buildActivity(TunnelsSettingsActivity::class.java, started).setup().get()
        await("screen") { activity.design != null }
        activity.findViewById<View>(R.id.tunnels_add).performClick()
        // A new row's fields exist only once the list has bound it, so the test waits before
        // writing to them.
        await("row bound") { activity.findViewById<View>(R.id.edit_tunnel_entry_address) != null }
        activity.findViewById<TextView>(R.id.edit_tunnel_entry_address).text = "127.0.0.1:6553"
        activity.findViewById<TextView>(R.id.edit_tunnel_entry_target).text = "1.1.1.1:53"
        // Save does not write the file by itself: the preview has to be confirmed first.
        activity.findViewById<View>(R.id.tunnels_save).performClick()
        confirmPreview()
        // Re-reads the profile's YAML on every poll; the `!!` fails the test if the config cannot
        // be read.
        await("tunnel written") { profiles { readConfigYaml(uuid) }!!.contains("target: 1.1.1.1:53") }
    }

    @Test
    fun dnsHostsCardOpensTheScreenWhoseNameServerIsWrittenAfterItsPreview() {
        val uuid = importProfile()
        profiles { setActive(queryByUUID(uuid)!!) }
        val hub = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Index 5 is the DNS hosts card in the order listed in the first test.
        cards(hub.design!!.root)[5].performClick()
        await("DNS hosts screen started") { shadowOf(hub).peekNextStartedActivity() != null }
        val started = shadowOf(hub).nextStartedActivity
        assertEquals(DnsHostsSettingsActivity::class.java.name, started.component!!.className)

        val activity = Robolectric.buildActivity(DnsHostsSettingsActivity::class.java, started).setup().get()
        await("screen") { activity.design != null }
        // Finds the card with a descendant TextView whose text equals the resource string. It
        // searches again on every call, so it sees rows as they are rebound.
        fun row(title: Int) = cards(activity.design!!.root).first { card -> texts(card).any { it.text == app.getString(title) } }
        // The rows appear before they are clickable, so the test waits for a click listener.
        await("rows ready") { row(R.string.name_server).hasOnClickListeners() }
        row(R.string.name_server).performClick()
        await("text dialog") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.text_field)!!.text = "9.9.9.9"
        // The dialog only changes the screen's state; the file changes after save and the
        // confirmed preview.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        row(R.string.dns_hosts_save).performClick()
        confirmPreview()
        await("name server written") { profiles { readConfigYaml(uuid) }!!.contains("9.9.9.9") }
    }

    /**
     * Depth-first list of every TextView under a view.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first list of cards in child order; the hub's fixed indices depend on this order.
     */
    private fun cards(view: View): List<MaterialCardView> = when (view) {
        is MaterialCardView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { cards(view.getChildAt(it)) }
        else -> emptyList()
    }
}
