package com.github.kr328.clash.design.model

/// Строка профиля: название, мета, активен ли, можно ли обновить.
data class RemoteProfileRow(
    val id: String,
    val name: String,
    val meta: String,
    val active: Boolean,
    val updatable: Boolean,
)
