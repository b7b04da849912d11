package com.github.kr328.clash.design.model

/// Сводка: включено ли, текущий режим и доступные режимы, активный профиль
/// (название, мета, можно ли обновить) и текущий узел.
data class RemoteOverview(
    val power: Boolean,
    val mode: String?,
    val modes: List<String>,
    val profileName: String?,
    val profileMeta: String?,
    val profileUpdatable: Boolean,
    val node: String?,
)
