/*
 * Builds a small preference screen with the screen DSL inside a Design and checks that its rows
 * are bound to a holder's properties through property references. The selectable list reports the
 * index of the holder's current value and shows that entry's title as its summary. Clicking the
 * switch writes the holder before the change listener runs, because the listener already reads the
 * new value.
 */
package com.github.kr328.clash.design.preference

import android.content.Context
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import com.github.kr328.clash.design.Design
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferenceScreenTest {
    private class Holder {
        var on = false
        /**
         * The starting value "b" is at index 2 of the values array, so the list must report 2 and
         * the gvisor title.
         */
        var level: String? = "b"
    }

    private class ScreenDesign(context: Context, holder: Holder, changes: MutableList<String>) : Design<Unit>(context) {
        lateinit var switch: SwitchImpl
        lateinit var list: SelectableListImpl
        override val root: View = preferenceScreen(context) {
            category(R.string.behavior)
            switch = switch(holder::on, title = R.string.auto_restart) {
                listener = OnChangedListener { changes += "on=${holder.on}" }
            }
            // Values and titles are parallel arrays, and null is a selectable value at index 0.
            list = selectableList(holder::level, arrayOf(null, "a", "b"), arrayOf(R.string.tun_stack_auto, R.string.tun_stack_system, R.string.tun_stack_gvisor), R.string.tun_stack_mode)
        }.root
    }

    @Test
    fun rowsShowAndWriteTheBoundValues() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)
        val holder = Holder()
        val changes = mutableListOf<String>()
        val design = ScreenDesign(context, holder, changes)
        // This runs work posted while the screen was being built, before the rows are read.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, design.list.selected)
        assertEquals(context.getString(R.string.tun_stack_gvisor), design.list.delegate.binding.summaryView.text.toString())
        design.switch.view.performClick()
        // The listener recorded on=true, so the holder had already been written when it ran.
        assertEquals(listOf("on=true"), changes)
    }
}
