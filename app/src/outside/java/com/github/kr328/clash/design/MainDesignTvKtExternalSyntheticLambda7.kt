/*
 * Runs one deferred UI action chosen by `$id`, casting designy to the type that variant expects,
 * so a mismatched id and object throws ClassCastException. Most variants request focus, reapply
 * window insets or request layout after the current frame. Others send a theme recreate request,
 * refresh the active profile card, dismiss a sheet dialog, or restore initial focus for the focus
 * halo. Some variants clear a scheduled or posted flag first, so their owner can post the task
 * again.
 */
package com.github.kr328.clash.design

import android.content.Context
import android.view.FocusFinder
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.core.view.ViewCompat
import com.github.kr328.clash.design.adapter.ProfileAdapter
import com.github.kr328.clash.design.dialog.SheetDragToDismiss
import com.github.kr328.clash.design.util.FocusHalo
import com.google.android.material.card.MaterialCardView
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.RadialViewGroup
import com.google.zxing.qrcode.encoder.MinimalEncoder

/** Posted UI tasks, selected by `$id`. */
internal class MainDesignTvKtExternalSyntheticLambda7(private val `$id`: Int, private val designy: Any) : Runnable {
    override fun run() {
        when (`$id`) {
            0 -> (designy as MaterialCardView).requestFocus()
            1 -> ViewCompat.requestApplyInsets((designy as DnsHostsSettingsDesign).rootView)
            2 -> {
                val designy = designy as PropertiesDesign
                // Focus is taken before showSoftInput, which acts on the focused view; a missing
                // input service only skips the keyboard.
                designy.binding.editUrl.requestFocus()
                (designy.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.showSoftInput(designy.binding.editUrl, InputMethodManager.SHOW_IMPLICIT)
            }
            3 -> ViewCompat.requestApplyInsets((designy as ProxyChainDesign).rootView)
            4 -> ViewCompat.requestApplyInsets((designy as ProxyProviderMergedGroupDesign).rootView)
            5 -> ViewCompat.requestApplyInsets((designy as ConnectionsDesign).rootView)
            6 -> ViewCompat.requestApplyInsets((designy as RulesHubDesign).rootView)
            7 -> {
                val design = designy as ThemeSettingsDesign
                // The flag is read and reset before sending, so the next recreate starts from
                // false. True asks for all activities including the host, and false asks only for
                // the others.
                val allActivities = design.pendingRecreateIncludesHost
                design.pendingRecreateIncludesHost = false
                // trySend does not suspend, and its result is ignored, so a request the channel
                // refuses is dropped.
                design.requests.trySend(
                    if (allActivities) ThemeSettingsDesign.Request.ReCreateAllActivities else ThemeSettingsDesign.Request.ReCreateOtherActivities,
                )
            }
            8 -> ViewCompat.requestApplyInsets((designy as TunnelsSettingsDesign).rootView)
            9 -> {
                val adapter = designy as ProfileAdapter
                // Cleared before the lookup, so later changes can schedule another refresh even
                // when no card matches.
                adapter.activeCardNotifyScheduled = false
                val uuid = adapter.activeProfileUuid
                if (uuid != null) {
                    // The row is found by uuid rather than a stored index, so a reordered list
                    // still refreshes the right card; a missing uuid gives -1 and is skipped.
                    val index = adapter.profiles.indexOfFirst { it.uuid == uuid }
                    if (index >= 0) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            10 -> (designy as SheetDragToDismiss).dialog.dismiss()
            11 -> (designy as Button).requestFocus()
            12 -> {
                val designy = designy as FocusHalo
                // Reset first so FocusHalo can post this task again.
                designy.focusPosted = false
                val root = designy.root
                // Acts only outside touch mode, with window focus, and when nothingFocused reports
                // true.
                if (!root.isInTouchMode && root.hasWindowFocus() && designy.nothingFocused()) {
                    // Try the first focusable view below the focused group, else fall back to the root.
                    val firstChild = (root.findFocus() as? ViewGroup)?.let {
                        FocusFinder.getInstance().findNextFocus(it, null, View.FOCUS_DOWN)
                    }
                    // If there is no group, no next view, or the view refuses focus, the root's
                    // own downward request searches its descendants.
                    if (firstChild == null || !firstChild.requestFocus()) {
                        root.requestFocus(View.FOCUS_DOWN)
                    }
                }
            }
            13 -> (designy as CarouselLayoutManager).requestLayout()
            14 -> {
                val renderThread = designy as MinimalEncoder
                renderThread.isGS1 = false
                val setting = renderThread.encoders as SideSheetBehavior
                if (setting.viewDragHelper?.continueSettling() == true) {
                    renderThread.continueSettlingToState(renderThread.ecLevel)
                } else if (setting.state == SideSheetBehavior.STATE_SETTLING) {
                    setting.setStateInternal(renderThread.ecLevel)
                }
            }
            15 -> (designy as ClearTextEndIconDelegate).animateIcon(true)
            16 -> {
                val designy = designy as DropdownMenuEndIconDelegate
                // Mirrors the popup state, read when the task runs, into both the end icon's
                // checked state and dropdownPopupDirty.
                val isPopupShowing = designy.autoCompleteTextView.isPopupShowing
                designy.setEndIconChecked(isPopupShowing)
                designy.dropdownPopupDirty = isPopupShowing
            }
            17 -> (designy as TextInputLayout).editText.requestLayout()
            else -> (designy as RadialViewGroup).updateLayoutParams()
        }
    }
}
