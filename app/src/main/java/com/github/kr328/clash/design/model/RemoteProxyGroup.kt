package com.github.kr328.clash.design.model

/// Группа прокси: название, тип, текущий узел, можно ли выбирать узел, список узлов.
data class RemoteProxyGroup(
    val name: String,
    val type: String,
    val now: String,
    val selectable: Boolean,
    val nodes: List<RemoteProxyNode>,
)
