package com.github.kr328.clash.design.adapter

import android.content.Context

import androidx.appcompat.app.AppCompatDialog

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding
import com.github.kr328.clash.service.model.Profile

import kotlin.jvm.internal.Ref

/** Re-renders the proxy sheet while the dialog is showing and the bound profile differs. */
internal class RenderProxySheetAction(
    private val dialog: AppCompatDialog,
    private val picker: ProxyPickerSheet,
    private val profile: Profile,
    private val nodes: List<*>,
    private val selectedNode: Ref.ObjectRef<Any?>,
    private val selectedIndex: Ref.IntRef,
    private val binding: BottomSheetProxyGroupsBinding,
    private val focusFlag: Ref.BooleanRef,
    private val adapter: ProxyNodeAdapter,
    private val refresher: Ref.ObjectRef<Any?>,
    private val delayPatcher: Ref.ObjectRef<Any?>,
    private val latencyTarget: Ref.ObjectRef<Any?>,
    private val context: Context,
    private val pendingRunnable: Ref.ObjectRef<Any?>,
    private val forceRender: Boolean,
    private val nodeNames: Set<*>,
) : () -> Unit {
    override fun invoke() {
        if (!dialog.isShowing) return
        // Skips the re-render when the state delegate already equals this profile's uuid.
        if (picker.adapter.pingingProfileUuid == profile.uuid) return
        // The previous selection is cleared before rendering, so the render starts with no node
        // and index -1.
        selectedNode.element = null
        selectedIndex.element = -1
        val restoreRaw =
            picker.adapter.selectedGroupIndex[profile.uuid]
                ?: 0
        // The stored group index may be stale, so it is clamped into the node list; for example a
        // saved 7 with 3 nodes becomes 2.
        val restore = restoreRaw.coerceIn(0, maxOf(nodes.lastIndex, 0))
        picker.render(profile, binding, focusFlag, nodes, adapter, refresher, delayPatcher, latencyTarget, context, pendingRunnable, forceRender, selectedNode, selectedIndex, nodeNames, restore)
    }
}
