/*
 * The remote node picker: a node whose delay test was asked for stays marked as testing through
 * later redraws (a group update from the TV) until its result comes back.
 */
package com.github.kr328.clash.design.adapter

import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.github.kr328.clash.design.model.RemoteProxyGroup
import com.github.kr328.clash.design.model.RemoteProxyNode
import com.nemu.clashfest.clash.alpha.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The Robolectric runner supplies the Android framework classes that the sheet, its RecyclerView
 * and the main looper need.
 */
@RunWith(RobolectricTestRunner::class)
class RemoteProxyPickerSheetTest {
    /**
     * The application is wrapped in the app's theme so that the sheet's inflated views can resolve
     * their theme attributes.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_ClashFest)

    /** Idles the main thread until [condition] holds (list diffs run off it). */
    private fun await(what: String, condition: () -> Boolean) {
        // Each round moves the main looper's clock on 10 ms and then sleeps 5 ms of real time,
        // which gives background diff work a chance to post its result; after 1500 rounds without
        // the condition the test fails.
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("never: $what")
    }

    @Test
    fun pingedNodeStaysPendingThroughRedrawsUntilItsResult() {
        val pinged = mutableListOf<Pair<String, String>>()
        // The last callback records each (group, node) pair whose delay test was asked for; the
        // other callbacks do nothing.
        val sheet = RemoteProxyPickerSheet(context, "TV", true, true, { _, _ -> }, {}, { g, n -> pinged += g to n })
        // Both nodes start with delay 0, and "a" is the group's current node.
        val group = RemoteProxyGroup("Proxy", "Selector", "a", true, listOf(RemoteProxyNode("a", "Shadowsocks", 0), RemoteProxyNode("b", "Vmess", 0)))
        // The group is expanded before groups are assigned, so the first render lists a header and
        // two node rows, which is why the count below is 3.
        sheet.expanded += "Proxy"
        sheet.groups = listOf(group)
        val list = sheet.sheet.proxySheetNodesList
        // With no item animator, a rebound row is the child view at its index straight away rather
        // than an animating copy.
        list.itemAnimator = null
        // Child 0 is the group header, so child 1 is node "a".
        fun delayText() = list.getChildAt(1).findViewById<TextView>(R.id.proxy_delay).text.toString()
        // The list is not attached to a window, so the test measures and lays it out itself at 800
        // by 1600 px to get rows created and bound.
        fun lay() = list.run {
            measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            layout(0, 0, 800, 1600)
        }
        await("rows") { lay(); list.childCount == 3 }

        // Tapping node a's latency capsule asks for its delay test.
        list.getChildAt(1).findViewById<View>(R.id.latency_capsule).performClick()
        assertEquals(listOf("Proxy" to "a"), pinged)
        // This stands for a redraw from the TV: only the current node changes, and no delay result
        // has arrived yet.
        sheet.groups = listOf(group.copy(now = "b"))
        // The new header in the adapter's current list shows that the diff for the update has been
        // applied.
        await("update") { (sheet.nodeAdapter.currentList[0] as RemoteProxyPickerSheet.Item.Header).now == "b" }
        lay()
        // The row keeps the testing mark "…" although it was rebound with delay 0.
        assertEquals("…", delayText())

        // Removing the pair and rendering again stands for the result arriving; the row then falls
        // back to the plain text for its delay.
        sheet.pendingNodes.remove("Proxy" to "a")
        sheet.render()
        await("delay row") { lay(); delayText() == "—" }
    }
}
