/*
 * Handles a click on one child of a group: it selects only that child and passes its index and
 * value to the callback.
 */
package com.github.kr328.clash.design.adapter

import android.view.View
import android.view.ViewGroup

internal class ChildSelectListener(
    private val itemView: View,
    private val group: ViewGroup,
    private val index: Int,
    private val callback: (Int, String) -> Unit,
    private val value: String,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Clicking an already selected item does nothing.
        if (itemView.isSelected) return
        for (j in 0 until group.childCount) {
            group.getChildAt(j).isSelected = (j == index)
        }
        callback(index, value)
    }
}
