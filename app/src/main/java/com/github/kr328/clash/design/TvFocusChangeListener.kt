/*
 * Global focus observer for three screens, chosen by classId. Mode 0 remembers the last focused
 * view in each main tab and schedules a delayed tab switch when a rail item of another tab gains
 * focus. Mode 1 keeps the rules list at its top while its first row is focused. Any other mode
 * drives a FocusHalo: it redirects focus into or out of lists and moves the halo to the new focus.
 */
package com.github.kr328.clash.design

import android.view.FocusFinder
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.github.kr328.clash.design.util.FocusHalo
import com.github.kr328.clash.design.util.DropdownKeyListener
import com.nemu.clashfest.clash.alpha.R

class TvFocusChangeListener(
    private val classId: Int,
    private val target: Any,
) : android.view.ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (classId) {
            0 -> {
                val design = target as MainDesign

                // Remember the last focused view inside the current tab's page.
                val activeTab = design.currentTab ?: return
                // Rail items are skipped, so moving onto the rail keeps the tab's remembered
                // content view.
                if (newFocus != null && railTabOf(design, newFocus) == null) {
                    val content = design.pageForMainTab(activeTab)
                    var cur: View? = newFocus
                    // Walk up the parents. The view is stored only if the tab's page is one of its
                    // ancestors, and it is held weakly so detached views can be collected.
                    while (cur != null) {
                        if (cur === content) {
                            design.tvContentFocus[activeTab] = java.lang.ref.WeakReference(newFocus)
                            break
                        }
                        cur = cur.parent as? View
                    }
                }

                // Focus landed on a rail item of another tab: switch to that tab
                // after a short delay, cancelling any pending switch.
                val previousRailSwitch = design.tvRailSwitch
                // Every focus change cancels the pending switch. Sweeping quickly along the rail
                // therefore switches only to the tab where focus stays for 300 ms.
                if (previousRailSwitch != null) design.binding.root.removeCallbacks(previousRailSwitch)
                design.tvRailSwitch = null
                if (newFocus != null) {
                    val tapped = railTabOf(design, newFocus)
                    if (tapped != null && tapped != design.currentTab) {
                        val switch = RailSwitchRunnable(design, newFocus, tapped)
                        design.tvRailSwitch = switch
                        design.binding.root.postDelayed(switch, 300)
                    }
                }

                updateRailFocusability(design, activeTab)
            }

            1 -> {
                // When the first item gains focus, pin the list to its top.
                if (newFocus != null) {
                    val design = target as RulesHubDesign
                    val child = design.recycler.findContainingItemView(newFocus) ?: return
                    if (design.recycler.getChildAdapterPosition(child) == 0) {
                        (design.recycler.layoutManager as androidx.recyclerview.widget.LinearLayoutManager)
                            .scrollToPositionWithOffset(0, 0)
                    }
                }
            }

            else -> {
                val haloTarget = target as FocusHalo
                // A list entered from another view passes focus to its first item;
                // an empty list hands focus back, turns unfocusable and is recorded
                // in emptiedLists.
                if (newFocus is RecyclerView) {
                    var redirected = false
                    // Redirect only when focus arrives from a different view that is attached and
                    // shown. Lists tagged tv_focus_stop_scroller and pages inside a ViewPager2 are
                    // left alone.
                    if (newFocus.getTag(R.id.tv_focus_stop_scroller) != true &&
                        oldFocus != null && oldFocus !== newFocus &&
                        oldFocus.isAttachedToWindow && oldFocus.isShown &&
                        newFocus.parent !is ViewPager2
                    ) {
                        val count = newFocus.adapter?.itemCount ?: 0
                        if (count > 0) {
                            val first = FocusFinder.getInstance().findNextFocus(newFocus, null, View.FOCUS_DOWN)
                            if (first != null) redirected = first.requestFocus()
                        } else if (oldFocus.requestFocus()) {
                            newFocus.isFocusable = false
                            haloTarget.emptiedLists[newFocus] = Unit
                            redirected = true
                        }
                    }
                    // A successful redirect fires another focus event for the new view, so the
                    // halo moves on that event rather than here.
                    if (redirected) return
                }

                // Non-editable dropdowns get the halo's key listener once, marked by a tag.
                if (newFocus is AutoCompleteTextView && newFocus.inputType == 0 &&
                    newFocus.getTag(R.id.tv_dropdown_center) != true
                ) {
                    newFocus.setTag(R.id.tv_dropdown_center, true)
                    newFocus.setOnKeyListener(DropdownKeyListener())
                }
                // The halo follows every focus change that was not redirected, including a null
                // newFocus.
                haloTarget.retarget(newFocus)
            }
        }
    }
}
