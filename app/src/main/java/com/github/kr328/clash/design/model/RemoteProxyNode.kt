package com.github.kr328.clash.design.model

/// Узел группы: название, тип и задержка.
data class RemoteProxyNode(
    val name: String,
    val type: String,
    val delay: Int,
)
