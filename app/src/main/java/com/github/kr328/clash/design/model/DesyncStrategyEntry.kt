package com.github.kr328.clash.design.model

import com.github.kr328.clash.core.model.DesyncPreset

/// Пресет, его группа и номер варианта внутри группы (с 1).
data class DesyncStrategyEntry(
    val preset: DesyncPreset,
    val kind: DesyncStrategyKind,
    val variant: Int,
)
