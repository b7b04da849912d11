package com.github.kr328.clash.design.adapter

/**
 * All shows every node, and Provider keeps only nodes from the named provider.
 */
sealed class ProxyPickerFilter {
    object All : ProxyPickerFilter()
    data class Provider(val name: String) : ProxyPickerFilter()
}
