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

internal class CompanionRemoteControlSetMode(private val control: CompanionRemoteControl, private val mode: String) {
    suspend operator fun invoke(): String {
        // Only modes listed by offeredModes pass, and anything else is refused before any state
        // changes.
        if (mode !in control.offeredModes()) throw CompanionHooks.Refused("mode $mode is not offered on this device")
        // Any offered mode other than "global" maps to Rule, so an offered "rule" or any other
        // offered string lands on Rule.
        val target = if (mode == "global") TunnelState.Mode.Global else TunnelState.Mode.Rule
        ImportRetry.apply(control.context, target, null, true)
        // The mode is read back and turned into its wire string, so the caller sees the mode that
        // took effect.
        return CompanionRemoteControl.wireMode(ImportRetry.current(control.context, control.running()))
    }
}

internal class CompanionRemoteControlSelectProxy(
    private val control: CompanionRemoteControl,
    private val group: String,
    private val node: String,
) {
    /**
     * The checks run in order: the engine must be present, the group must be visible under the
     * user's selectable-only filter, the node must be a member, the group must be a Selector, and
     * an active profile must exist before anything is written.
     */
    suspend operator fun invoke(): String {
        control.requireEngine()
        val store = UiStore(control.context)
        val visible = withClash { queryProxyGroupNames(store.proxyExcludeNotSelectable) }
        if (group !in visible) throw CompanionHooks.NotFound("unknown group: $group")
        val detail = withClash { queryProxyGroup(group, ProxySort.Default) }
        if (detail.proxies.none { it.name == node }) throw CompanionHooks.NotFound("unknown node: $node")
        if (detail.type != Proxy.Type.Selector) throw CompanionHooks.Refused("group $group is not selectable")
        val profile = CompanionRemoteControl.activeProfile() ?: throw WriterException("no active profile")
        // The choice is recorded against the active profile's uuid, and the engine is patched
        // through the callback; a false result means the choice was not accepted.
        val ok = control.context.applyUserProxySelection(profile.uuid, group, node, true) { groupName, nodeName ->
            withClash { patchSelector(groupName, nodeName) }
        }
        if (!ok) throw CompanionHooks.Refused("the engine refused $node in $group")
        // Report the selection the engine actually holds now.
        return withClash { queryProxyGroup(group, ProxySort.Default) }.now
    }
}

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
