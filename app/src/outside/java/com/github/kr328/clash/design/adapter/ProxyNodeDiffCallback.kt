/*
 * Gives DiffUtil identity and equality rules for two list types: flat ProxyPickerRow lists and the
 * remote sheet's header and node items. A row is the same item when both group and proxy name
 * match. Headers match by name alone, and a header never matches a node. Contents compare with
 * equals, so a changed field such as a delay rebinds the row.
 */
package com.github.kr328.clash.design.adapter

import androidx.recyclerview.widget.DiffUtil

class ProxyNodeDiffCallback : DiffUtil.ItemCallback<ProxyPickerRow>() {
    override fun areItemsTheSame(oldItem: ProxyPickerRow, newItem: ProxyPickerRow) =
        oldItem.groupName == newItem.groupName && oldItem.proxy.name == newItem.proxy.name
    override fun areContentsTheSame(oldItem: ProxyPickerRow, newItem: ProxyPickerRow) = oldItem == newItem
}

class RemoteProxyItemDiffCallback : DiffUtil.ItemCallback<RemoteProxyPickerSheet.Item>() {
    override fun areItemsTheSame(oldItem: RemoteProxyPickerSheet.Item, newItem: RemoteProxyPickerSheet.Item) = when {
        oldItem is RemoteProxyPickerSheet.Item.Header && newItem is RemoteProxyPickerSheet.Item.Header ->
            oldItem.name == newItem.name
        oldItem is RemoteProxyPickerSheet.Item.Node && newItem is RemoteProxyPickerSheet.Item.Node ->
            oldItem.group == newItem.group && oldItem.name == newItem.name
        else -> false
    }
    override fun areContentsTheSame(oldItem: RemoteProxyPickerSheet.Item, newItem: RemoteProxyPickerSheet.Item) =
        oldItem == newItem
}
