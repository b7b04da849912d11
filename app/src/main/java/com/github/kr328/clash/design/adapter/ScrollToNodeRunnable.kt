/*
 * Runnable that moves the node list so the given position sits at the very top, then moves focus
 * to the selected node when asked.
 */
package com.github.kr328.clash.design.adapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.kr328.clash.design.databinding.BottomSheetProxyGroupsBinding

import java.util.AbstractList

/** Scrolls to the preselected row (offset 0) and, if requested, focuses it. */
internal class ScrollToNodeRunnable(
    private val binding: BottomSheetProxyGroupsBinding,
    private val position: Int,
    private val focusNode: Boolean,
    private val picker: ProxyPickerSheet,
    private val nodes: AbstractList<*>,
) : Runnable {
    override fun run() {
        // Only a LinearLayoutManager is scrolled; a null or any other layout manager leaves the
        // list where it is.
        val lm = binding.proxySheetNodesList.layoutManager
        (lm as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
        if (focusNode) ProxyPickerSheet.focusSelectedNode(binding, nodes)
    }
}
