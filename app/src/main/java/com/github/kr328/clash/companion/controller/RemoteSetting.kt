/*
 * Holds one setting's key, type, current value, allowed values (as the agent names them) and
 * optional label.
 */
package com.github.kr328.clash.companion.controller

import com.github.kr328.clash.companion.protocol.Setting
import kotlinx.serialization.json.booleanOrNull

data class RemoteSetting(
    val key: String,
    val type: String,
    val value: SettingValue,
    val options: List<String>,
    val label: String?,
)

/**
 * Builds a RemoteSetting only when the value's JSON kind matches the declared type: "bool" needs a
 * JSON boolean and "enum" needs a JSON string. Any other type, or a number or other value, yields
 * null. isString is tested first, so a quoted "true" becomes a Str and is rejected for a "bool"
 * setting.
 */
fun from(raw: Setting): RemoteSetting? {
    val v = raw.value

    val value = when {
        v.isString -> SettingValue.Str(v.content)
        v.booleanOrNull != null -> SettingValue.Bool(v.booleanOrNull!!)
        else -> return null
    }

    val ok = when (raw.type) {
        "bool" -> value is SettingValue.Bool
        "enum" -> value is SettingValue.Str
        else -> false
    }

    return if (ok) {
        RemoteSetting(raw.key, raw.type, value, raw.options, raw.label)
    } else {
        null
    }
}
