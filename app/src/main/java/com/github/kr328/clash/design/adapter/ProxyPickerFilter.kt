package com.github.kr328.clash.design.adapter

/**
 * All shows every node; Group, Selected and Tested keep the current group's rows, the chosen
 * node and the nodes with a measured delay; Provider keeps only nodes from the named provider.
 */
sealed class ProxyPickerFilter {
    object All : ProxyPickerFilter()
    object Group : ProxyPickerFilter()
    object Selected : ProxyPickerFilter()
    object Tested : ProxyPickerFilter()
    data class Provider(val name: String) : ProxyPickerFilter()
}
