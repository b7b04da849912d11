/*
 * Drives MainDesign with no activity. Taps on the power card and the mode buttons come out of the
 * requests channel as Request values, while setMode called from code updates the label without
 * sending a request. The tab bar shows one page at a time. patchProfiles gives the home list only
 * the active profile and gives the Profiles tab all of them. The status label follows the starting
 * and running flags. Suspend setters run through onMain, and bound text is read after
 * executePendingBindings.
 */
package com.github.kr328.clash.design

import android.view.ContextThemeWrapper
import android.view.View
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.service.model.Profile
import android.os.Looper
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainDesignTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun powerTapAsksToToggle() {
        val design = MainDesign(context)
        // Pending bindings run before the tap, so listeners set by binding expressions are in
        // place.
        design.binding.executePendingBindings()
        design.binding.mainPowerCard.performClick()
        assertEquals(MainDesign.Request.ToggleStatus, design.requests.tryReceive().getOrNull())
    }

    @Test
    fun modeSegmentAsksForTheCheckedModeButNotWhenTheScreenSetsIt() {
        val design = MainDesign(context)
        design.setMode(TunnelState.Mode.Rule)
        // A request here would send the mode the screen was just told back to it as a patch.
        assertNull(design.requests.tryReceive().getOrNull())
        // The also block runs pending bindings before the label is read.
        assertEquals("Rule", design.binding.mainModeValue.also { design.binding.executePendingBindings() }.text.toString())

        design.binding.mainModeGlobal.performClick()
        assertEquals(MainDesign.Request.PatchModeGlobal, design.requests.tryReceive().getOrNull())
        design.binding.mainModeRule.performClick()
        assertEquals(MainDesign.Request.PatchModeRule, design.requests.tryReceive().getOrNull())
    }

    @Test
    fun tabBarShowsOnePage() {
        val design = MainDesign(context)
        design.binding.mainNavProfiles.performClick()
        assertEquals(MainDesign.MainTab.Profiles, design.currentTab)
        assertEquals(View.VISIBLE, design.binding.mainProfilesPage.visibility)
        assertEquals(View.GONE, design.binding.mainHomePage.visibility)
    }

    @Test
    fun homeShowsEmptyStateThenTheActiveProfile() {
        val design = MainDesign(context)
        // An empty profile list must leave the empty state showing on the home page.
        onMain(design) { design.patchProfiles(emptyList()) }
        design.binding.executePendingBindings()
        assertEquals(View.VISIBLE, design.binding.mainHomeEmptyState.visibility)

        val idle = profile("idle", active = false)
        val active = profile("work", active = true)
        onMain(design) { design.patchProfiles(listOf(idle, active)) }
        design.binding.executePendingBindings()
        assertEquals(View.GONE, design.binding.mainHomeEmptyState.visibility)
        assertEquals("work", design.binding.mainActiveProfileValue.text.toString())
        // Home gets only the active profile; the Profiles tab keeps both, in the order given.
        assertEquals(listOf(active), design.profileAdapter.profiles)
        assertEquals(listOf(idle, active), design.tabProfileAdapter.profiles)
    }

    @Test
    fun statusFollowsStartingAndRunning() {
        val design = MainDesign(context)
        onMain(design) { design.setTunnelStarting(true) }
        design.binding.executePendingBindings()
        assertEquals("Connecting…", design.binding.mainStatusLabel.text.toString())

        onMain(design) { design.setClashRunning(true) }
        design.binding.executePendingBindings()
        assertEquals("Connected", design.binding.mainStatusLabel.text.toString())
        // Once running, the hint offers to disconnect and the starting flag is cleared.
        assertEquals("Tap to disconnect", design.binding.mainPowerHint.text.toString())
        assertEquals(false, design.tunnelStartingState)

        onMain(design) { design.setClashRunning(false) }
        design.binding.executePendingBindings()
        assertEquals("Stopped", design.binding.mainStatusLabel.text.toString())
    }

    /** Runs [block] in the design's (main-thread) scope and turns the main looper until it is done. */
    private fun onMain(design: MainDesign, block: suspend () -> Unit) {
        val job = design.launch { block() }
        while (!job.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Only the name and the active flag vary; a random UUID keeps each profile distinct, and every
     * other argument is fixed.
     */
    private fun profile(name: String, active: Boolean) = Profile(
        UUID.randomUUID(), name, Profile.Type.Url, "", active, 0, 0, 0, 0, 0, 0, true, false, null, null,
    )
}
