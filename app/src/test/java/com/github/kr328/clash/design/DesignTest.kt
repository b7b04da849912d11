/*
 * Tests the Design base class through a minimal subclass on the companion remote layout: values
 * passed to clicked() come out of the requests channel, and insets set on the surface reach the
 * bound layout once pending bindings run.
 */
package com.github.kr328.clash.design

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.github.kr328.clash.design.databinding.DesignCompanionRemoteBinding
import com.github.kr328.clash.design.databinding.DesignCompanionRemoteBindingImpl
import com.github.kr328.clash.design.ui.Insets
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DesignTest {
    /** A screen on the companion-remote layout whose power button asks for "power". */
    private class PowerDesign(context: android.content.Context) : Design<String>(context) {
        /**
         * The binding is made straight from the inflated view, and the design's surface is handed
         * to it so the layout's expressions read that surface.
         */
        val binding: DesignCompanionRemoteBinding = DesignCompanionRemoteBindingImpl(
            LayoutInflater.from(context).inflate(R.layout.design_companion_remote, null)
        ).also { it.surface = surface }

        override val root: View get() = binding.root

        init {
            binding.remotePower.setOnClickListener { clicked("power") }
        }
    }

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    @Test
    fun clickSendsRequestThroughChannel() {
        val design = PowerDesign(context)
        design.binding.remotePower.performClick()
        assertEquals("power", design.requests.tryReceive().getOrNull())
    }

    @Test
    fun surfaceInsetsPadTheBoundLayout() {
        val design = PowerDesign(context)
        // Insets(11, 22, 33, 44) comes out as a root start padding of 11 and end padding of 33,
        // plus a top margin of 22 and a bottom padding of 44 on the scroll view.
        design.surface.insets = Insets(11, 22, 33, 44)
        // Data binding applies changes later; this forces them now.
        design.binding.executePendingBindings()
        val root = design.binding.root
        assertEquals(listOf(11, 33), listOf(root.paddingStart, root.paddingEnd))
        assertEquals(44, design.binding.remoteScroll.paddingBottom)
        assertEquals(22, (design.binding.remoteScroll.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }
}
