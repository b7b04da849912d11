/*
 * One function object serves three MainActivity callbacks, picked by the classId given at
 * construction. Each branch casts its argument to the type it expects, so a mismatched argument
 * throws ClassCastException.
 */
package com.github.kr328.clash

import androidx.activity.OnBackPressedCallback
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.design.MainDesign
import com.github.kr328.clash.design.util.isTelevision
import com.github.kr328.clash.service.model.Profile

class MainActivityLambda1(
    private val mainActivity: MainActivity,
    private val classId: Int,
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        // Any classId other than 0 or 1 falls through to the Profile branch.
        when (classId) {
            0 -> {
                val backCallback = obj as OnBackPressedCallback
                val mainDesign = mainActivity.design
                // On a TV, back first returns to the home tab before leaving the activity.
                if (mainDesign != null && mainDesign.context.isTelevision()) {
                    val currentTab = mainDesign.currentTab
                    // The back press is redirected only when Home is an active tab and is not
                    // already current; otherwise back proceeds as usual.
                    if (currentTab != null &&
                        currentTab != MainDesign.MainTab.Home &&
                        mainDesign.activeTabs.contains(MainDesign.MainTab.Home)
                    ) {
                        mainDesign.selectMainTab(MainDesign.MainTab.Home)
                        val homeNav = mainDesign.navForMainTab(MainDesign.MainTab.Home)
                        homeNav.isFocusable = true
                        homeNav.requestFocus()
                        return
                    }
                }
                // Disable this callback so the dispatcher falls through to the default handling.
                backCallback.isEnabled = false
                mainActivity.onBackPressedDispatcher.onBackPressed()
                // Turning the callback back on keeps it registered for the next back press. If it
                // were still enabled during dispatch, the dispatcher would call this same callback
                // again instead of the default handling.
                backCallback.isEnabled = true
            }
            1 -> {
                val url = obj as String
                mainActivity.subscriptionMeta.openExternalUrl(url)
            }
            else -> {
                val uuid = (obj as Profile).uuid
                val intent = DesyncSettingsActivity::class.intent
                intent.setUUID(uuid)
                mainActivity.startActivity(intent)
            }
        }
    }
}
