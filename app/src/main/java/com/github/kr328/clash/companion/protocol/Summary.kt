/*
 * Holds optional status details, and Status.toJson drops null or empty values.
 */
package com.github.kr328.clash.companion.protocol

data class Summary(
    val mode: String?,
    val profile: String?,
    val proxy: String?,
    val appVersion: String?,
    val coreVersion: String?,
)
