/*
 * Holds one provider's fields, which ProviderList.toJson writes out; usage may be null.
 */
package com.github.kr328.clash.companion.protocol

data class ProviderInfo(
    val name: String,
    val kind: String,
    val vehicle: String,
    val count: Int,
    val updatedAt: Long,
    val usage: Usage?
)
