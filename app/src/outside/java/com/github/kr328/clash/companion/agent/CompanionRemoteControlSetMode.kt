/*
 * Holds one-shot companion agent actions, each an object whose suspend invoke does one job:
 * switching the tunnel mode, picking a node in a selector group, or adding a row to an editable
 * list through a dialog. The two remote-control actions check their input against what the device
 * offers or what the engine reports, and throw CompanionHooks errors when they refuse. They answer
 * with the state read back afterwards, not the value that was asked for. The two row adders change
 * their adapter's backing list only when the user gives input.
 */
package com.github.kr328.clash.companion.agent

import android.content.Context
import android.view.LayoutInflater
import com.github.kr328.clash.core.model.Proxy
import com.github.kr328.clash.core.model.ProxySort
import com.github.kr328.clash.core.model.TunnelState
import com.github.kr328.clash.design.TunnelEntryRowsAdapter
import com.github.kr328.clash.design.adapter.EditableTextMapAdapter
import com.github.kr328.clash.design.databinding.DialogEditableMapTextFieldBinding
import com.github.kr328.clash.design.dialog.requestModelTextInput
import com.github.kr328.clash.design.store.UiStore
import com.github.kr328.clash.design.util.ValidatorAcceptAll
import com.github.kr328.clash.design.util.root
import com.github.kr328.clash.util.ImportRetry
import com.github.kr328.clash.util.applyUserProxySelection
import com.github.kr328.clash.util.withClash
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.WriterException
import com.nemu.clashfest.clash.alpha.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AddTunnelEntryRow(
    private val context: Context,
    private val title: CharSequence,
    private val adapter: TunnelEntryRowsAdapter,
) {
    /**
     * Asks for one line of text, and blank or whitespace-only input adds nothing.
     */
    suspend operator fun invoke() {
        val text = context.requestModelTextInput("", title, title, null, ValidatorAcceptAll)
        if (text.isNotBlank()) {
            val items = adapter.items
            adapter.notifyItemInserted(items.size)
            items.add(text)
        }
    }
}

internal class AddEditableTextMapEntry(
    private val context: Context,
    private val title: CharSequence,
    private val adapter: EditableTextMapAdapter,
) {
    suspend operator fun invoke() {
        // Resumes with null when the dialog is cancelled.
        val entry = suspendCancellableCoroutine<Pair<String, String>?> { cont ->
            val binding = DialogEditableMapTextFieldBinding.inflate(LayoutInflater.from(context), context.root, false)
            // The cancel button calls cancel(), so it and a back press both reach the cancel
            // listener, which resumes with null. The positive button resumes with both field
            // texts, and either of them may be empty.
            val dialog = MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel) { dialogInterface, _ -> dialogInterface.cancel() }
                .setPositiveButton(R.string.ok) { _, _ ->
                    cont.resume(binding.keyField.text.toString() to binding.valueField.text.toString())
                }
                .setView(binding.root)
                .create()
            dialog.setOnCancelListener { cont.resume(null) }
            dialog.show()
        }
        // Only a confirmed dialog appends an entry, placed at the end of the adapter's values.
        if (entry != null) {
            val (key, value) = entry
            val values = adapter.values
            adapter.notifyItemInserted(values.size)
            values.add(Pair(key, value))
        }
    }
}
