/*
 * A setting value that is either a boolean or a string.
 */
package com.github.kr328.clash.companion.controller

sealed class SettingValue {
    data class Bool(val value: Boolean) : SettingValue()

    data class Str(val value: String) : SettingValue()
}
