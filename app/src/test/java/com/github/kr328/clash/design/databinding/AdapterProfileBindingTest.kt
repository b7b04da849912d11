/*
 * Checks the generated binding of a profile list row. Binding a Profile writes its type label into
 * mboundView2, with an "(unsaved)" suffix while the profile is pending, and a click listener set
 * on the binding fires when the row's root view is clicked. Each setter only takes effect after
 * executePendingBindings, so every check follows a call to it.
 */
package com.github.kr328.clash.design.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import com.github.kr328.clash.service.model.Profile
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AdapterProfileBindingTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    /**
     * Only the type and the pending flag differ between calls; each call gets a new random UUID
     * and the name "p".
     */
    private fun profile(type: Profile.Type, pending: Boolean) = Profile(
        UUID.randomUUID(), "p", type, "", false, 0, 0, 0, 0, 0, 0, true, pending, null, null,
    )

    @Test
    fun rowNamesTheTypeMarksUnsavedAndForwardsClicks() {
        val binding = AdapterProfileBindingImpl(LayoutInflater.from(context).inflate(R.layout.adapter_profile, null))
        // Running the bindings before any profile is set checks that the row binds without a
        // profile.
        binding.executePendingBindings() // no profile yet
        val label = binding.mboundView2 as TextView

        binding.setProfile(profile(Profile.Type.Url, pending = true))
        binding.executePendingBindings()
        assertEquals("URL (unsaved)", label.text.toString())

        binding.setProfile(profile(Profile.Type.File, pending = false))
        binding.executePendingBindings()
        assertEquals("File", label.text.toString())

        var clicks = 0
        binding.setClicked { clicks++ }
        // The listener is only wired to the root view once the pending bindings run.
        binding.executePendingBindings()
        binding.rootView.performClick()
        assertEquals(1, clicks)
    }
}
