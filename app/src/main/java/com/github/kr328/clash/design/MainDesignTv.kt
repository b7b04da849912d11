/*
 * The main screen on a television: the tab bar is a rail the D-pad walks (a tab opens when the
 * focus rests on its item, RIGHT enters its content), each tab keeps the view that had the focus,
 * the power card sends UP to the mode selector and DOWN to the announcement, and a focus halo
 * rings the focused view.
 */
package com.github.kr328.clash.design

import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import com.github.kr328.clash.design.MainDesign.MainTab
import com.github.kr328.clash.design.util.FocusHalo
import java.lang.ref.WeakReference

/** Television: installs the rail keys, the focus memory, the power card's keys and the halo. */
internal fun MainDesign.setupTv() {
    for (tab in MainTab.entries) navForMainTab(tab).setOnKeyListener(RailKeyListener(this, navForMainTab(tab)))
    binding.root.viewTreeObserver.addOnGlobalFocusChangeListener(TvFocusChangeListener(0, this))
    binding.mainPowerCard.setOnKeyListener(TvKeyListener(this, 0))
    binding.mainEmptyAddButton.setOnKeyListener(TvKeyListener(this, 1))
    FocusHalo(binding.root)
}

/** Television: the pending switch to [tab], whose rail item [view] got the focus. */
internal class RailSwitchRunnable(
    private val design: MainDesign,
    @Suppress("unused") private val view: View,
    private val tab: MainTab,
) : Runnable {
    override fun run() {
        design.selectTab(tab)
    }
}

/** Television: focuses the current tab's content (the view that last had the focus there, else its first). */
fun focusCurrentTabContent(design: MainDesign): Boolean {
    val mainTab = design.currentTab ?: return false
    val pageForMainTab = design.pageForMainTab(mainTab)
    val weakReference = design.tvContentFocus[mainTab] as WeakReference<*>?
    if (weakReference != null) {
        var view = weakReference.get() as View?
        if (view != null) {
            // the remembered view only counts while it is shown, focusable and still inside the page
            if (view.isShown && view.isFocusable) {
                var current: View? = view
                // Climbs the parent chain, and reaching null instead of the page means the
                // remembered view is no longer inside it.
                while (current != null && current !== pageForMainTab) {
                    current = current.parent as? View
                }
                if (current == null) {
                    view = null
                }
            } else {
                view = null
            }
            if (view != null && view.requestFocus()) {
                return true
            }
        }
    }
    // On Home, the power card is targeted while the active content is visible, and the
    // empty-state add button otherwise.
    if (mainTab == MainTab.Home) {
        val binding = design.binding
        val target: View = if (binding.mainHomeActiveContent.visibility == View.VISIBLE) binding.mainPowerCard else binding.mainEmptyAddButton
        if (target.requestFocus()) {
            return true
        }
    }
    // With no currently focused view, FocusFinder returns the first focusable descendant
    // of the page in the downward direction.
    val next = FocusFinder.getInstance().findNextFocus(pageForMainTab as ViewGroup, null, View.FOCUS_DOWN)
    return next != null && next.requestFocus()
}

/** Television: the tab whose bar (rail) item [view] is, null for other views. */
fun railTabOf(design: MainDesign, view: View): MainTab? {
    for (tab in MainTab.entries) {
        if (design.navForMainTab(tab) === view) {
            return tab
        }
    }
    return null
}

/** Television: the rail takes the focus only at [activeTab]'s item unless it has the focus already. */
fun updateRailFocusability(design: MainDesign, activeTab: MainTab) {
    val focused = design.binding.root.findFocus()
    val railHasFocus = focused != null && railTabOf(design, focused) != null
    for (tab in design.activeTabs) {
        val nav = design.navForMainTab(tab)
        // The focused rail view is never changed here, since clearing focusable on the
        // focused view would also drop its focus.
        if (nav !== focused) {
            nav.isFocusable = railHasFocus || tab == activeTab
        }
    }
}
