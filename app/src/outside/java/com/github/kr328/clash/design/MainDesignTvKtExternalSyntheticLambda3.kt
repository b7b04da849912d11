package com.github.kr328.clash.design

import android.view.FocusFinder
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.kr328.clash.design.util.DropdownCenterKeyListener
import com.github.kr328.clash.design.util.FocusHalo
import com.nemu.clashfest.clash.alpha.R
import java.lang.ref.WeakReference

/**
 * Global focus listeners, selected by `$id`.
 *
 * • id 0 (MainDesign) — remembers the focused view of the current tab's page
 *   and schedules a delayed tab switch when focus rests on a rail tab.
 * • id 1 (RulesHubDesign) — keeps the list scrolled to the top when its
 *   first item gains focus.
 * • other ids (FocusHalo) — moves focus into or past lists, prepares
 *   non-editable dropdowns and retargets the halo.
 */
internal class MainDesignTvKtExternalSyntheticLambda3(private val `$id`: Int, private val designy: Any) :
    ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (`$id`) {
            0 -> {
                val design = designy as MainDesign
                // With no current tab nothing is remembered, scheduled or updated.
                val tab = design.currentTab ?: return
                // Remember the last focused view inside the current tab's page.
                if (newFocus != null && (railTabOf(design, newFocus) == null)) {
                    val pane = pageForMainTab(design, tab)
                    var ancestor: View? = newFocus
                    var inside = false
                    while (ancestor != null) {
                        if (ancestor === pane) { inside = true; break }
                        ancestor = ancestor.parent as? View
                    }
                    if (inside) {
                        // Held weakly so a detached page view can still be collected.
                        design.tvContentFocus[tab] = WeakReference(newFocus)
                    }
                }
                // Any earlier pending switch is cancelled first, so only the most recent rail
                // focus switches tabs.
                design.tvRailSwitch?.let { design.binding.root.removeCallbacks(it) }
                design.tvRailSwitch = null
                if (newFocus != null) {
                    val target = railTabOf(design, newFocus)
                    if (target != null && target != design.currentTab) {
                        val pendingSwitch = Runnable { design.selectTab(target) }
                        design.tvRailSwitch = pendingSwitch
                        // A 300 ms delay lets the D-pad pass over rail tabs without switching at
                        // each stop.
                        design.binding.root.postDelayed(pendingSwitch, 300)
                    }
                }
                updateRailFocusability(design, tab)
            }
            1 -> {
                if (newFocus == null) return
                val design = designy as RulesHubDesign
                val holder = design.recycler.findContainingItemView(newFocus) ?: return
                val pos = design.recycler.getChildAdapterPosition(holder)
                // Only the first item snaps the list back to offset 0; other positions keep normal
                // focus scrolling.
                if (pos != 0) return
                val lm = design.recycler.layoutManager as LinearLayoutManager
                lm.scrollToPositionWithOffset(0, 0)
            }
            else -> {
                val halo = designy as FocusHalo
                if (newFocus is RecyclerView) {
                    var handled = false
                    // Lists tagged with tv_focus_stop_scroller keep focus on themselves.
                    val stopScroller = newFocus.getTag(R.id.tv_focus_stop_scroller) == true
                    // Only redirects focus that moved from another visible, attached view;
                    // ViewPager2's inner list is left alone.
                    if (!stopScroller && oldFocus != null && oldFocus !== newFocus && oldFocus.isAttachedToWindow &&
                        oldFocus.isShown && newFocus.parent !is ViewPager2
                    ) {
                        if ((newFocus.adapter?.itemCount ?: 0) > 0) {
                            // Pass focus on to the first focusable item of the list.
                            val next = FocusFinder.getInstance().findNextFocus(newFocus, null, View.FOCUS_DOWN)
                            if (next != null) {
                                handled = next.requestFocus()
                            }
                        } else if (oldFocus.requestFocus()) {
                            // An empty list must not hold focus; keep it on the previous view.
                            newFocus.isFocusable = false
                            halo.emptiedLists[newFocus] = Unit
                            handled = true
                        }
                    }
                    // When focus was passed on or restored, the halo is not retargeted to the list
                    // itself.
                    if (handled) return
                }
                // Input type 0 means a non-editable dropdown; the key listener is attached only
                // once, guarded by the tag.
                if (newFocus is AutoCompleteTextView && newFocus.inputType == 0) {
                    if (newFocus.getTag(R.id.tv_dropdown_center) != true) {
                        newFocus.setTag(R.id.tv_dropdown_center, true)
                        newFocus.setOnKeyListener(DropdownCenterKeyListener())
                    }
                }
                halo.retarget(newFocus)
            }
        }
    }
}
