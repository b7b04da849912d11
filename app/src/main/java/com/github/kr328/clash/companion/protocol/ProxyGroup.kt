/*
 * Holds one proxy group's fields and its nodes, which ProxyList.toJson serializes.
 */
package com.github.kr328.clash.companion.protocol

data class ProxyGroup(
    val name: String,
    val type: String,
    val now: String,
    val fixed: String,
    val selectable: Boolean,
    val nodes: List<ProxyNode>
)
