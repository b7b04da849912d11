/*
 * One proxy group as the offline preview shows it before the engine runs the profile: its type,
 * the members it will offer (its own proxies and those its providers bring), whether it is
 * hidden, and the proxies listed in the group itself. Serialized by its hand-written serializer.
 */
package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.Proxy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = `ProxyGroupPreviewRow$$serializer`::class)
data class ProxyGroupPreviewRow(
    val type: Proxy.Type,
    val members: List<String>,
    val hidden: Boolean = false,
    val staticProxies: List<String> = emptyList(),
) {
    /**
     * The serializer's constructor: [mask] has bit i set for each element i that was read; type
     * and members are required, hidden and staticProxies fall back to their defaults.
     */
    internal constructor(mask: Int, type: Proxy.Type?, members: List<String>?, hidden: Boolean, staticProxies: List<String>?) : this(
        type ?: throw MissingFieldException("type", "com.github.kr328.clash.service.model.ProxyGroupPreviewRow"),
        members.takeIf { mask and 2 != 0 }
            ?: throw MissingFieldException("members", "com.github.kr328.clash.service.model.ProxyGroupPreviewRow"),
        if (mask and 4 != 0) hidden else false,
        if (mask and 8 != 0) staticProxies ?: emptyList() else emptyList(),
    )

    companion object {
        /** Element serializers by index: type, members, hidden, staticProxies. */
        internal val childSerializers: Array<KSerializer<*>> = arrayOf(
            Proxy.Type.FallbackSerializer,
            ListSerializer(String.serializer()),
            Boolean.serializer(),
            ListSerializer(String.serializer()),
        )
    }
}
