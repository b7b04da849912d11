/*
 * The launcher's main screen: with no profile the dashboard shows its empty state and the add
 * button; with an imported active profile (committed from a YAML served on this machine) it shows
 * the profile's name and "Stopped"; the power control starts the engine and the status turns to
 * "Connected", and the Global mode button switches the engine's mode. With the engine stopped, the
 * server button opens the node picker with its empty text, and its refresh ticks, search, layout
 * and filter controls pass. A completed update consumes the notices the update left for the
 * profile; a night-mode change rebuilds the screen on the same tab.
 */
package com.github.kr328.clash

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.nemu.clashfest.clash.alpha.R
import java.time.Duration
import java.util.UUID
import com.github.kr328.clash.common.constants.Intents
import com.github.kr328.clash.service.store.ServiceStore
import com.github.kr328.clash.service.util.sendBroadcastSelf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : ServedProfileTest() {
    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun withoutProfilesTheEmptyStateAndAddButtonShow() {
        val binding = startMain().design!!.binding
        await("empty state") { binding.mainHomeEmptyState.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, binding.mainEmptyAddButton.visibility)
        assertEquals(View.GONE, binding.mainHomeActiveContent.visibility)
    }

    /** Imports a profile from a YAML served on 127.0.0.1, makes it active, and returns its uuid. */
    private fun importActiveProfile(): UUID {
        val uuid = importProfile(
            "mode: rule\nproxies:\n  - {name: a, type: socks5, server: 127.0.0.1, port: 1}\n" +
                "proxy-groups:\n  - {name: G, type: select, proxies: [a]}\nrules:\n  - MATCH,G\n",
            "My Subscription",
        )
        profiles { setActive(queryByUUID(uuid)!!) }
        return uuid
    }

    @Test
    fun activeProfileShowsStoppedThenPowerStartsAndStopsTheEngineAndTheModeSwitches() {
        UiStore(app).enableVpn = false
        importActiveProfile()

        val activity = startMain()
        val binding = activity.design!!.binding
        await("profile name") { binding.mainActiveProfileValue.text.toString() == "My Subscription" }
        assertEquals("Stopped", binding.mainStatusLabel.text.toString())

        binding.mainPowerCard.performClick()
        await("ClashService started") {
            shadowOf(app).allStartedServices.any { it.component?.className == ClashService::class.java.name }
        }
        val started = shadowOf(app).allStartedServices.last { it.component?.className == ClashService::class.java.name }
        val service = Robolectric.buildService(ClashService::class.java, started).create().startCommand(0, 1)
        await("running") { Remote.broadcasts.clashRunning && binding.mainStatusLabel.text.toString() == "Connected" }

        binding.mainModeGlobal.performClick()
        await("global mode") {
            Clash.queryTunnelState().mode == TunnelState.Mode.Global &&
                binding.mainModeValue.text.toString() == "Global"
        }
        binding.mainModeRule.performClick()
        await("rule mode") {
            Clash.queryTunnelState().mode == TunnelState.Mode.Rule && binding.mainModeValue.text.toString() == "Rule"
        }

        // Pressing power again, once the start has finished, stops the engine.
        await("start finished") { !activity.isToggleStatusInFlight }
        binding.mainPowerCard.performClick()
        await("ClashService stopped") { shadowOf(app).nextStoppedService?.component?.className == ClashService::class.java.name }
        service.destroy()
        await("stopped") { !Remote.broadcasts.clashRunning && binding.mainStatusLabel.text.toString() == "Stopped" }
    }

    @Test
    fun withTheEngineStoppedTheServerButtonOpensThePickerEmpty() {
        importActiveProfile()
        val list = startMain().design!!.binding.profileList
        await("home row") { list.childCount > 0 }

        list.getChildAt(0).findViewById<View>(R.id.server_button).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // Its refresh tick runs at once and then every 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(app.getString(R.string.proxy_sheet_empty), sheet.findViewById<TextView>(R.id.proxy_sheet_empty).text.toString())

        sheet.findViewById<TextView>(R.id.proxy_sheet_search).text = "a"
        sheet.findViewById<View>(R.id.proxy_sheet_layout_button).performClick()
        sheet.findViewById<View>(R.id.proxy_sheet_filter_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(sheet.isShowing)
    }

    @Test
    fun updateCompletedConsumesTheNoticesTheUpdateLeft() {
        val uuid = importActiveProfile()
        val prefs = ServiceStore(app).rawPrefs
        prefs.edit().putString("orphaned_rules_$uuid", "a\n\nb\n").putInt("proxy_groups_repaired_$uuid", 0).apply()

        startMain().sendBroadcastSelf(Intent(Intents.ACTION_PROFILE_UPDATE_COMPLETED).putExtra("uuid", uuid.toString()))
        await("notice consumed") { !prefs.contains("orphaned_rules_$uuid") }
        // A zero count is no notice: the entry stays.
        assertTrue(prefs.contains("proxy_groups_repaired_$uuid"))
    }

    @Test
    fun nightModeRebuildsTheDesignOnTheSameTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val first = controller.get().design!!
        first.selectMainTab(MainDesign.MainTab.Profiles)

        RuntimeEnvironment.setQualifiers("+night")
        controller.configurationChange(app.resources.configuration)
        await("rebuilt design") { controller.get().design !== first }
        assertEquals(MainDesign.MainTab.Profiles, controller.get().design!!.currentTab)
    }
}
