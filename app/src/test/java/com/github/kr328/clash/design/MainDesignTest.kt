package com.github.kr328.clash.design

import android.view.ContextThemeWrapper
import com.github.kr328.clash.core.model.TunnelState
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
        design.binding.executePendingBindings()
        design.binding.mainPowerCard.performClick()
        assertEquals(MainDesign.Request.ToggleStatus, design.requests.tryReceive().getOrNull())
    }

    @Test
    fun modeSegmentAsksForTheCheckedModeButNotWhenTheScreenSetsIt() {
        val design = MainDesign(context)
        design.setMode(TunnelState.Mode.Rule)
        assertNull(design.requests.tryReceive().getOrNull())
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
        assertEquals(android.view.View.VISIBLE, design.binding.mainProfilesPage.visibility)
        assertEquals(android.view.View.GONE, design.binding.mainHomePage.visibility)
    }
}
