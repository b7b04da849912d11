/*
 * One proxy (a node or a nested group) as the engine lists it inside a group: its name, display
 * title, type and last measured delay in milliseconds (-1 while untested or after a failed test).
 */
package com.github.kr328.clash.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable
data class Proxy(
    @JvmField val name: String,
    @JvmField val title: String = "",
    @Serializable(with = Type.FallbackSerializer::class)
    @JvmField val type: Type,
    @JvmField val delay: Int = -1,
) {
    /**
     * Proxy kinds; [group] is true for the kinds that hold other proxies.
     */
    enum class Type(val group: Boolean) {
        Direct(false),
        Reject(false),
        Shadowsocks(false),
        ShadowsocksR(false),
        Snell(false),
        Socks5(false),
        Http(false),
        Vmess(false),
        Vless(false),
        Trojan(false),
        Hysteria(false),
        Hysteria2(false),
        Tuic(false),
        WireGuard(false),
        Ssh(false),
        Relay(true),
        Selector(true),
        Fallback(true),
        URLTest(true),
        LoadBalance(true),
        Unknown(false);

        /**
         * Reads a type by its constant name; a name this build does not know reads as [Unknown].
         */
        object FallbackSerializer : KSerializer<Type> {
            override val descriptor: SerialDescriptor =
                PrimitiveSerialDescriptor("com.github.kr328.clash.core.model.Proxy.Type", PrimitiveKind.STRING)

            override fun serialize(encoder: Encoder, value: Type) = encoder.encodeString(value.name)

            override fun deserialize(decoder: Decoder): Type {
                val name = decoder.decodeString()
                return entries.firstOrNull { it.name == name } ?: Unknown
            }
        }
    }
}
