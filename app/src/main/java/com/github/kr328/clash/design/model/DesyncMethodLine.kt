/*
 * Data class pairing a method key with one of four fixed states and an optional reason.
 */
package com.github.kr328.clash.design.model

/// Строка метода десинхронизации: ключ метода, статус и необязательная причина.
data class DesyncMethodLine(
    val key: String,
    val state: State,
    val reason: String?,
) {
    enum class State {
        Available,
        Checked,
        PerConnection,
        Unavailable,
    }
}
