/*
 * Converts ProxyGroupPreviewRow to and from any kotlinx.serialization format with four elements at
 * fixed indexes: type (0), members (1), hidden (2) and staticProxies (3). The descriptor,
 * childSerializers, deserialize and serialize all use these same indexes, so reordering one of
 * them without the others mismatches fields. Decoding keeps the values in local variables, sets
 * one bit per element read, and passes both the mask and the values to the ProxyGroupPreviewRow
 * constructor. Encoding always writes type and members, and leaves out the two optional fields
 * when they hold their default values.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.kr328.clash.service.model

import com.github.kr328.clash.core.model.Proxy

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object `ProxyGroupPreviewRow$$serializer` : GeneratedSerializer<ProxyGroupPreviewRow> {

    override val descriptor: SerialDescriptor get() = descriptor0

    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = ProxyGroupPreviewRow.childSerializers

        // Index 0 uses Proxy.Type.FallbackSerializer instead of an entry from
        // ProxyGroupPreviewRow.childSerializers, and index 2 is a plain Boolean; only indexes 1
        // and 3 come from the shared array, which deserialize and serialize also read.
        return arrayOf(Proxy.Type.FallbackSerializer, childSerializers[1], BooleanSerializer, childSerializers[3])
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ProxyGroupPreviewRow {
        val descriptor = descriptor
        val inputStream = decoder.beginStructure(descriptor)
        val _childSerializers = ProxyGroupPreviewRow.childSerializers
        var bitMask = 0
        var type: Proxy.Type? = null
        var members: List<String>? = null
        var hidden = false
        var staticProxies: List<String>? = null

        // When the format says elements arrive in declaration order, all four are read straight
        // through, and bitMask is set to 15 (binary 1111) to mark every element present.
        if (inputStream.decodeSequentially()) {
            type = inputStream.decodeSerializableElement(descriptor, 0, Proxy.Type.FallbackSerializer)
            members = inputStream.decodeSerializableElement(descriptor, 1, _childSerializers[1]) as List<String>?
            hidden = inputStream.decodeBooleanElement(descriptor, 2)
            staticProxies = inputStream.decodeSerializableElement(descriptor, 3, _childSerializers[3]) as List<String>?
            bitMask = 15
        } else {
            var decoding = true
            while (decoding) {
                // Otherwise each index sets bit 1 shl index, so input holding only type and
                // members ends with bitMask 3 (1 or 2), and hidden stays false.
                when (val i = inputStream.decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> decoding = false
                    0 -> {
                        // The value read so far is passed as the previous value, so a key that
                        // appears twice reaches the serializer together with the earlier result.
                        type = inputStream.decodeSerializableElement(descriptor, 0, Proxy.Type.FallbackSerializer, type)
                        bitMask = bitMask or 1
                    }

                    1 -> {
                        members = inputStream.decodeSerializableElement(descriptor, 1, _childSerializers[1], members) as List<String>?
                        bitMask = bitMask or 2
                    }

                    2 -> {
                        hidden = inputStream.decodeBooleanElement(descriptor, 2)
                        bitMask = bitMask or 4
                    }

                    3 -> {
                        staticProxies = inputStream.decodeSerializableElement(descriptor, 3, _childSerializers[3], staticProxies) as List<String>?
                        bitMask = bitMask or 8
                    }

                    else -> throw UnknownFieldException(i)
                }
            }
        }
        inputStream.endStructure(descriptor)

        // the bit mask marks which fields were read; hidden and staticProxies are optional
        return ProxyGroupPreviewRow(bitMask, type, members, hidden, staticProxies)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(
        encoder: Encoder,
        value: ProxyGroupPreviewRow,
    ) {
        val descriptor = descriptor
        val cout = encoder.beginStructure(descriptor)
        cout.encodeSerializableElement(descriptor, 0, Proxy.Type.FallbackSerializer, value.type)
        val _childSerializers = ProxyGroupPreviewRow.childSerializers
        cout.encodeSerializableElement(descriptor, 1, _childSerializers[1] as KSerializer<Any?>, value.members)
        // hidden is written only when it is true or when the format asks for defaults to be
        // encoded, so a false value is left out.
        if (cout.shouldEncodeElementDefault(descriptor, 2) || value.hidden) {
            cout.encodeBooleanElement(descriptor, 2, value.hidden)
        }
        // The list comparison is by content, so an empty staticProxies of any list implementation
        // is skipped unless defaults are encoded.
        if (cout.shouldEncodeElementDefault(descriptor, 3) || value.staticProxies != emptyList<String>()) {
            cout.encodeSerializableElement(descriptor, 3, _childSerializers[3] as KSerializer<Any?>, value.staticProxies)
        }
        cout.endStructure(descriptor)
    }

    /**
     * The order of addElement calls fixes indexes 0 to 3; the true flag makes hidden and
     * staticProxies optional, so input may omit them.
     */
    private val descriptor0: PluginGeneratedSerialDescriptor =
        PluginGeneratedSerialDescriptor("com.github.kr328.clash.service.model.ProxyGroupPreviewRow", this, 4).apply {
            addElement("type", false)
            addElement("members", false)
            addElement("hidden", true)
            addElement("staticProxies", true)
        }
}
