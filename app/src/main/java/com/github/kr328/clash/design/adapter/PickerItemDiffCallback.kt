/*
 * Tells DiffUtil which picker items are the same item: headers match by group name, node rows by
 * group name plus proxy name, and a header never matches a node. Contents compare with equals.
 */
package com.github.kr328.clash.design.adapter

import androidx.recyclerview.widget.DiffUtil

internal class PickerItemDiffCallback(
    private val outer: ProxyPickerSheet
) : DiffUtil.ItemCallback<PickerItem>() {
    override fun areItemsTheSame(a: PickerItem, b: PickerItem): Boolean = when {
        a is PickerItem.Header && b is PickerItem.Header -> a.groupName == b.groupName
        a is PickerItem.Node && b is PickerItem.Node ->
            a.row.groupName == b.row.groupName && a.row.proxy.name == b.row.proxy.name
        else -> false
    }
    override fun areContentsTheSame(a: PickerItem, b: PickerItem): Boolean = a == b
}
