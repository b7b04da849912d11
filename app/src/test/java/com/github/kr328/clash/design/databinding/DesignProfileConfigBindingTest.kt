/*
 * Checks that the empty flag of the profile config binding switches between the empty view and the
 * config scroll view in both directions, with exactly one of the two VISIBLE and the other GONE.
 */
package com.github.kr328.clash.design.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DesignProfileConfigBindingTest {
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun emptyConfigShowsTheEmptyViewInsteadOfTheText() {
        // Built the way the mapper builds it, on the layout's inflated views
        val binding = DesignProfileConfigBindingImpl(LayoutInflater.from(context).inflate(R.layout.design_profile_config, null))

        // The flag reaches the views only when executePendingBindings runs.
        binding.setEmpty(true)
        binding.executePendingBindings()
        assertEquals(View.VISIBLE, binding.emptyView.visibility)
        assertEquals(View.GONE, binding.configScroll.visibility)

        // Flipping the flag back checks that the binding restores both views, not just that it
        // hides the text once.
        binding.setEmpty(false)
        binding.executePendingBindings()
        assertEquals(View.GONE, binding.emptyView.visibility)
        assertEquals(View.VISIBLE, binding.configScroll.visibility)
    }
}
