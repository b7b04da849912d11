package com.github.kr328.clash.design.model

/// Действие: id и метка для строки.
data class RemoteActionRow(
    val id: String,
    val label: String,
)
