/*
 * Row for one provider: kind, name, metadata text, and flags for update and health check.
 */
package com.github.kr328.clash.design.model

data class RemoteProviderRow(
    val kind: String,
    val name: String,
    val meta: String,
    val updatable: Boolean,
    val healthCheckable: Boolean,
)
