package com.github.kr328.clash.design.model

/// Строка соединения: id, заголовок, подзаголовок и сеть.
data class RemoteConnectionRow(
    val id: String,
    val title: String,
    val subtitle: String,
    val network: String,
)
