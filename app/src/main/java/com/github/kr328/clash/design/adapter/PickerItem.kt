/*
 * Sealed list-entry type for the picker: either a group header with count, expansion and pinging
 * flags, or one node row.
 */
package com.github.kr328.clash.design.adapter

sealed class PickerItem {
    data class Header(
        val groupIndex: Int,
        val groupName: String,
        val summary: String?,
        val count: Int,
        val expanded: Boolean,
        val pinging: Boolean,
    ) : PickerItem()

    data class Node(val row: ProxyPickerRow) : PickerItem()
}
