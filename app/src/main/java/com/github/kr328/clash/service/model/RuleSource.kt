/*
 * Lists the two places a rule can come from, manual or provider, and keeps a companion object and
 * a lazily built serializer as static fields.
 */
package com.github.kr328.clash.service.model

import kotlinx.serialization.Serializable

// The companion and its lazily created serializer come from @Serializable.
@Serializable
enum class RuleSource {
    MANUAL,
    PROVIDER,
}
