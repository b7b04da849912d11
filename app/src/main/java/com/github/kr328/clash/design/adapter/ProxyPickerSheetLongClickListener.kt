/*
 * Long-pressing opens a dialog for entering a latency test target, prefilled with the last target
 * the sheet's adapter remembers. A PingTargetHandler is built up front with the sheet, the refresh
 * runnable and the shared row, query, sort and filter state. It is then handed to
 * DialogShowListener together with the dialog and its input views once the dialog is shown.
 */
package com.github.kr328.clash.design.adapter

import android.view.LayoutInflater
import android.view.View
import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.nemu.clashfest.clash.alpha.R
import kotlin.jvm.internal.Ref

class ProxyPickerSheetLongClickListener(
    private val sheet: ProxyPickerSheet,
    private val refresh: ProxyPickerSheetRefreshRunnable,
    private val binding: BottomSheetProxyGroupsBinding,
    private val profile: Profile,
    private val groupNames: List<Any?>,
    private val cachedRowsGroupIndex: Ref.IntRef,
    private val cachedRows: Ref.ObjectRef<Any?>,
    private val query: Ref.ObjectRef<Any?>,
    private val sort: Ref.ObjectRef<Any?>,
    private val filter: Ref.ObjectRef<Any?>
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val ctx = binding.root.context
        val runOnClick = PingTargetHandler(
            sheet, refresh, binding, profile, groupNames, cachedRowsGroupIndex,
            cachedRows, query, sort, filter
        )

        val dialogView =
            LayoutInflater.from(ctx).inflate(R.layout.dialog_latency_target, null, false)
        val inputLayout = dialogView.findViewById<TextInputLayout>(R.id.latency_target_input_layout)
        val input = dialogView.findViewById<TextInputEditText>(R.id.latency_target_input)

        input.setText(sheet.adapter.lastLatencyTarget)
        // Puts the cursor after the prefilled text, or at 0 when the field has no text.
        input.setSelection(input.text?.length ?: 0)

        val dialog = MaterialAlertDialogBuilder(ctx).apply {
            setView(dialogView)
            // Both buttons get null listeners here; the run action reaches the dialog only through
            // the show listener below.
            setPositiveButton(R.string.latency_target_run, null)
            setNegativeButton(R.string.cancel, null)
        }.create()

        dialog.setOnShowListener(
            DialogShowListener(
                ctx,
                dialog,
                sheet,
                runOnClick,
                input,
                inputLayout
            )
        )

        dialog.show()
        // Returning true marks the long press as consumed.
        return true
    }
}
