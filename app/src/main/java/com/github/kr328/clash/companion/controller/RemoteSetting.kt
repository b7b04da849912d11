/*
 * Holds one setting's key, type, current value, allowed values and optional label.
 */
package com.github.kr328.clash.companion.controller

data class RemoteSetting(
    val key: String,
    val type: String,
    val value: SettingValue,
    val options: List<SettingValue>,
    val label: String?,
)
