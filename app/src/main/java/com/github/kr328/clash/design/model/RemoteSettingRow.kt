/*
 * Holds one settings row: key, label, nullable checked state and value, and options.
 */
package com.github.kr328.clash.design.model

data class RemoteSettingRow(
    val key: String,
    val label: String,
    val checked: Boolean?,
    val value: String?,
    val options: List<*>,
)
