/*
 * One request the service saw while request history was tracked: the connection's id and first
 * sight time, where it went, the rule and proxy chain that carried it, the process behind it and
 * whether it is still "active" or "closed". `RequestHistoryEntry$$serializer` reads and writes it,
 * leaving out fields that hold their defaults.
 */
package com.github.kr328.clash.service.model

import kotlinx.serialization.Serializable

@Serializable(with = `RequestHistoryEntry$$serializer`::class)
data class RequestHistoryEntry(
    val id: String = "",
    val timestamp: Long = 0L,
    val host: String = "",
    val destination: String = "",
    val rule: String = "",
    val rulePayload: String = "",
    val proxy: String = "",
    val process: String = "",
    val uid: Int = 0,
    val network: String = "",
    val status: String = "active",
) {
    /**
     * Builds an entry from decoded elements: bit n of [seen] tells whether element n was present;
     * an absent one takes its default.
     */
    internal constructor(
        seen: Int,
        id: String?,
        timestamp: Long,
        host: String?,
        destination: String?,
        rule: String?,
        rulePayload: String?,
        proxy: String?,
        process: String?,
        uid: Int,
        network: String?,
        status: String?,
    ) : this(
        if (seen and 1 != 0) id!! else "",
        if (seen and 2 != 0) timestamp else 0L,
        if (seen and 4 != 0) host!! else "",
        if (seen and 8 != 0) destination!! else "",
        if (seen and 16 != 0) rule!! else "",
        if (seen and 32 != 0) rulePayload!! else "",
        if (seen and 64 != 0) proxy!! else "",
        if (seen and 128 != 0) process!! else "",
        if (seen and 256 != 0) uid else 0,
        if (seen and 512 != 0) network!! else "",
        if (seen and 1024 != 0) status!! else "active",
    )
}
