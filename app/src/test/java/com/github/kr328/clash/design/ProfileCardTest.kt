/*
 * The group blocks of a profile card on a television: the chevron expands the card of the Profiles
 * tab, a tap on a group block opens its nodes and reports the group, the D-pad moves from the block
 * into the nodes and back, and a tapped node is sent to the dashboard as the group's choice. The
 * tab bar is a rail: a tab opens when the focus rests on its item, and RIGHT enters its content.
 */
package com.github.kr328.clash.design

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxyGroup
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ProfileCardTest {
    /**
     * The UI mode is set to television before any design is built, so the designs in both tests
     * see a television.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get().also {
        shadowOf(it.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    }

    @Test
    fun railSwitchesTabWhenFocusRestsAndRightEntersIt() {
        val design = MainDesign(ContextThemeWrapper(activity, R.style.Theme_ClashFest))
        // Set as content so its views are in a window, where focus can move.
        activity.setContentView(design.root)
        design.binding.mainNavProfiles.requestFocusFromTouch()
        // After 100 ms of rest the tab has not changed; after 300 ms more, 400 ms in all, it has,
        // so the switch waits for the focus to stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainDesign.MainTab.Home, design.currentTab)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(MainDesign.MainTab.Profiles, design.currentTab)

        // RIGHT on the nav item must move focus into the Profiles page.
        design.binding.mainNavProfiles.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        var focused: View? = design.root.findFocus()
        // Walks up from the focused view; the walk stops at the page if focus is inside it, or
        // ends at null if not.
        while (focused != null && focused !== design.binding.mainProfilesPage) focused = focused.parent as? View
        assertSame(design.binding.mainProfilesPage, focused)
    }

    @Test
    fun cardGroupExpandsAndDpadMovesThroughItsNodes() {
        val design = MainDesign(ContextThemeWrapper(activity, R.style.Theme_ClashFest))
        val profile = Profile(UUID.randomUUID(), "Sub", Profile.Type.Url, "", true, 0, 0, 0, 0, 0, 0, true, false, null, null)
        val job = design.launch {
            // One selector group "G" with nodes a and b, with a selected.
            design.patchProxyDetails(mapOf("G" to ProxyGroup(Proxy.Type.Selector, listOf("a", "b").map { Proxy(it, type = Proxy.Type.Socks5) }, "a")))
            design.patchProfiles(listOf(profile))
        }
        // Runs up to 1000 rounds of idling plus a 5 ms sleep; the next assert fails the test if
        // the data never landed.
        repeat(1000) { if (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) } }
        assertEquals(true, job.isCompleted)
        // Content is set after the data is in, then the Profiles tab is picked directly.
        activity.setContentView(design.root)
        design.selectMainTab(MainDesign.MainTab.Profiles)
        // Read again on each use, since the list may lay out anew after each idle.
        fun card() = design.binding.profilesTabList.getChildAt(0)
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        idle()

        card().findViewById<View>(R.id.chevron_view).performClick()
        idle()
        // The first child of the accordion is the block of group G.
        val block = card().findViewById<ViewGroup>(R.id.proxy_groups_accordion).getChildAt(0) as LinearLayout
        block.performClick()
        idle()
        // The tap reports the profile together with the group it opened.
        assertEquals(profile to "G", design.profileVisibleGroupChanged.tryReceive().getOrNull())
        val nodes = block.findViewById<ViewGroup>(R.id.card_group_nodes)
        assertEquals(2, nodes.childCount)

        fun press(view: View, key: Int) {
            view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            idle()
        }
        // Focus is put on the block first so the D-pad keys start from it.
        block.requestFocusFromTouch()
        press(block, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertSame(nodes.getChildAt(0), design.root.findFocus())
        press(nodes.getChildAt(0), KeyEvent.KEYCODE_DPAD_LEFT)
        assertSame(block, design.root.findFocus())

        // Tapping node b asks the dashboard to select b in G for this profile.
        nodes.getChildAt(1).performClick()
        assertEquals(Triple(profile, "G", "b"), design.patchHomeProxyRequests.tryReceive().getOrNull())
    }
}
