/*
 * Handles checked-state changes in button toggle groups on four screens, chosen by classId. Each
 * branch casts target to the type its screen needs: MainDesign, AccessControlDesign,
 * CompanionRemoteDesign, or RuleEditSheet for any other id. A target that does not match its
 * classId throws ClassCastException. The first three branches turn the checked button into a
 * request on the design's channel. The last branch restyles the rule editing sheet instead.
 */
package com.github.kr328.clash.design

import com.github.kr328.clash.service.model.AccessControlMode
import com.google.android.material.button.MaterialButtonToggleGroup
import com.nemu.clashfest.clash.alpha.R

internal class MainDesignToggleListener(
    private val classId: Int,
    private val target: Any,
) : MaterialButtonToggleGroup.OnButtonCheckedListener {
    override fun onButtonChecked(
        group: MaterialButtonToggleGroup,
        checkedId: Int,
        isChecked: Boolean,
    ) {
        when (classId) {
        0 -> (target as MainDesign).onModeButtonChecked(checkedId, isChecked)
        1 -> {
                if (!isChecked) return
                val design = target as AccessControlDesign
                // Stash the user's new choice and request a mode change.
                val newMode = when (checkedId) {
                    R.id.mode_all_button -> AccessControlMode.AcceptAll
                    R.id.mode_allow_button -> AccessControlMode.AcceptSelected
                    R.id.mode_deny_button -> AccessControlMode.DenySelected
                    else -> return
                }
                // Ignore duplicate clicks on the already-active segment so
                // a redundant ChangeMode request never fires.
                if (design.pendingMode == newMode) return
                design.pendingMode = newMode
                design.requests.trySend(AccessControlDesign.Request.ChangeMode)
            }
        2 -> {
                if (!isChecked) return
                val design = target as CompanionRemoteDesign
                // While bindingMode is true, checked changes send no request.
                if (design.bindingMode) return
                val mode = when (checkedId) {
                    R.id.remote_mode_rule -> "rule"
                    R.id.remote_mode_global -> "global"
                    R.id.remote_mode_direct -> "direct"
                    else -> return
                }
                // The mode is sent as a lowercase string: "rule", "global" or "direct".
                design.requests.trySend(CompanionRemoteDesign.Request.SetMode(mode))
            }
        else -> {
                // Unlike the other branches, this one also runs on uncheck events, so button
                // styling and form state are refreshed after every change.
                val sheet = target as RuleEditSheet
                if (isChecked) {
                    when (checkedId) {
                        // Picking direct, reject or reject-drop empties the group input before the
                        // form state is recomputed.
                        R.id.btn_policy_direct, R.id.btn_policy_reject, R.id.btn_policy_reject_drop ->
                            sheet.groupInput.setText("", false)
                    }
                }
                sheet.stylePolicyButtons()
                sheet.refreshFormState()
            }
        }
        return
    }

}
