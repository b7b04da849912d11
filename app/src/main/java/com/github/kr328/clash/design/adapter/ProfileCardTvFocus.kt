/*
 * D-pad moves in a profile card's group blocks on a television: from a block DOWN skips its nodes
 * to the next block and RIGHT enters its nodes; in the nodes LEFT goes back to the block at the
 * first one and RIGHT goes on (the key listeners are ProfileCardDpadKeyListener).
 */
@file:JvmName("ProfileCardTvFocusKt")

package com.github.kr328.clash.design.adapter

import android.view.FocusFinder
import android.view.ViewGroup
import android.widget.LinearLayout

/** Installs the D-pad moves on [block] (a child of [container]) and on each node of [nodes]. */
fun installProfileCardTvFocus(container: LinearLayout, block: LinearLayout, nodes: ViewGroup) {
    val finder = FocusFinder.getInstance()
    block.setOnKeyListener(ProfileCardDpadKeyListener(finder, block, container, 0))
    for (i in 0 until nodes.childCount) {
        nodes.getChildAt(i).setOnKeyListener(ProfileCardDpadKeyListener(finder, nodes, block, 1))
    }
}
